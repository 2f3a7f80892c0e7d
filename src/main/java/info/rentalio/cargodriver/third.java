/*
 * Shows a live list of the orders that belong to this device. prepareDataList attaches a child
 * listener to clientOrders, sorted by timeStamp. Each child whose etDeviceId matches the Android
 * ID is turned into a StockEntity, appended to dataList and shown by notifying the adapter. The
 * RecyclerView adapter and MyViewHolder read the same dataList to draw rows. getDate turns the
 * stored millisecond values into day/month/year text. The listener is kept so onDestroy can detach
 * it.
 */
package info.rentalio.cargodriver;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)

public class third  extends AppCompatActivity {
    Firebase ref;
    RecyclerView.Adapter adapter;
    ChildEventListener listener;

    /**
     * Shared by the child listener, which only ever appends to it, and by the adapter, which reads
     * it by position.
     */
    private List<StockEntity> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(info.rentalio.cargodriver.R.layout.third);

        Firebase.setAndroidContext(this);

        try {
            // getSupportActionBar returns null when the theme has no action bar; the
            // NullPointerException is caught so the screen still opens.
            getSupportActionBar().setTitle(this.getString(info.rentalio.cargodriver.R.string.localOrders));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        RecyclerView recycleView = findViewById(info.rentalio.cargodriver.R.id.main_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recycleView.setLayoutManager(layoutManager);
        adapter = getAdapter();
        recycleView.setAdapter(adapter);

        // Loading starts only after the adapter is attached, so every notifyDataSetChanged reaches
        // the RecyclerView.
        prepareDataList();

    }

    private void prepareDataList() {
        final String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ref = new Firebase("https://driver-db.example/clientOrders");

        // timeStamp is decoded with negation in getDate, so ascending order on it lists newer
        // orders first. onChildAdded fires once for each existing child and then for each new one.
        listener = ref.orderByChild("timeStamp").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChild) {

                try {

                    // Only this device's orders are kept. If any listed child is missing, toString
                    // throws a NullPointerException, which is swallowed, so that order is silently
                    // left out.
                    if(snapshot.child("etDeviceId").getValue().toString().contentEquals(deviceId)) {
                        dataList.add(new StockEntity(snapshot.child("etNameofShipment").getValue().toString(),
                                snapshot.child("etFrom").getValue().toString(),
                                snapshot.child("etTo").getValue().toString(),
                                snapshot.child("etWeight").getValue().toString(),
                                snapshot.child("etExtra").getValue().toString(),
                                snapshot.child("etSize").getValue().toString(),
                                getDate(snapshot.child("timeStamp").getValue().toString(), true),
                                getDate(snapshot.child("sendTime").getValue().toString(), false),
                                snapshot.child("status").getValue().toString()));

                        adapter.notifyDataSetChanged();
                    }


                } catch (NullPointerException n) {

                }

            }

            // Changes, removals and moves are ignored, so a status update is not shown until the
            // screen is opened again.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }

    private RecyclerView.Adapter getAdapter() {

        final LayoutInflater inflater = LayoutInflater.from(this);

        // Stored in the field as well as returned, so the child listener can notify this same
        // instance.
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(info.rentalio.cargodriver.R.layout.recycle_item, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((MyViewHolder) holder).bindData(dataList.get(position));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };

        return adapter;
    }

    /**
     * Each row shows a label from string resources followed by a StockEntity value; the view field
     * names do not describe what each view shows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView model;
        TextView yearOfTheCar, volume, details, amount, code, sendTime, timeStamp, status;
        Button track;
        MyViewHolder(View itemView) {
            super(itemView);

            model = itemView.findViewById(info.rentalio.cargodriver.R.id.model);
            yearOfTheCar = itemView.findViewById(info.rentalio.cargodriver.R.id.yearOfTheCar);
            volume = itemView.findViewById(info.rentalio.cargodriver.R.id.volume);
            details = itemView.findViewById(info.rentalio.cargodriver.R.id.details);
            amount = itemView.findViewById(info.rentalio.cargodriver.R.id.amount);
            code = itemView.findViewById(info.rentalio.cargodriver.R.id.code);

            sendTime = itemView.findViewById(info.rentalio.cargodriver.R.id.sendTime);
            timeStamp = itemView.findViewById(info.rentalio.cargodriver.R.id.timeStamp);
            status = itemView.findViewById(info.rentalio.cargodriver.R.id.status);
            track = itemView.findViewById(info.rentalio.cargodriver.R.id.track);
        }

        void bindData(final StockEntity item) {
            model.setText(third.this.getString(info.rentalio.cargodriver.R.string.nameOfShipment)+": "+item.getModel());
            yearOfTheCar.setText(third.this.getString(info.rentalio.cargodriver.R.string.kgm3)+": "+item.getYearofCar());
            volume.setText(third.this.getString(info.rentalio.cargodriver.R.string.packaging)+": "+item.getVolume());
            details.setText(third.this.getString(info.rentalio.cargodriver.R.string.cargoaddress)+": "+item.getDetails());
            amount.setText(third.this.getString(info.rentalio.cargodriver.R.string.payment)+": "+item.getAmount());
            code.setText(third.this.getString(info.rentalio.cargodriver.R.string.loadingmethod)+": "+item.getCode());
            sendTime.setText(third.this.getString(info.rentalio.cargodriver.R.string.SpecialConditions)+": "+item.getSendTime());
            status.setText(third.this.getString(info.rentalio.cargodriver.R.string.status)+": "+item.getStatus());
            timeStamp.setText(item.getTimeStamp());

            // Compares the status with one exact status text. Both branches set the visibility, so
            // a recycled row never keeps the track button from an earlier item.
            if(item.getStatus().contentEquals("В пути"))
            {
                track.setVisibility(View.VISIBLE);
            } else {
                track.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Parses the text as epoch milliseconds and formats it as dd/MM/yyyy in the device's default
     * time zone. With negated true, "-86400000" becomes 86400000 ms, one day after the epoch.
     * Non-numeric input such as "" makes parseLong throw, and the result is "xx".
     */
    private String getDate(String millis, Boolean negated) { // method to get date from a millisecond timestamp string

        String date;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate;


            if (negated) // timestamp is stored negated
                netDate = (new Date(Long.parseLong(millis) * -1));
            else
                netDate = (new Date(Long.parseLong(millis)));
            date = dateFormat.format(netDate);



        } catch (Exception e) {
            //it's not a date format


            date = "xx";
        }
        return date;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ref is always set here because prepareDataList runs in onCreate. Removing the stored
        // listener stops callbacks from adding rows to a destroyed screen.
        ref.orderByChild("timeStamp").removeEventListener(listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
