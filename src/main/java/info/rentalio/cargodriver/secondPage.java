/*
 * Builds a pager of open orders that match this driver, using a chain of single-value reads. First
 * it reads the driver record for group, type, volume, capacity and activation, and sets the
 * adapter's isEnable flag. Next it reads every current order that has a sendTime, then checks the
 * driver's dontHave list for that order key. An order is kept only if it is not listed there and
 * it matches the driver's group and type with enough size and weight capacity. For each kept
 * order, the full details are read from clientOrders and added to the adapter as a page, followed
 * by a refresh.
 */
package info.rentalio.cargodriver;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class secondPage  extends AppCompatActivity {
    ViewPager viewpager;
    /**
     * ViewPager adapter; this screen sets its isEnable flag and adds pages to it with add().
     */
    adapter pageAdapter;
    String deviceId;
    Firebase ref,refDriver;

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(info.rentalio.cargodriver.R.layout.second);

        viewpager = findViewById(info.rentalio.cargodriver.R.id.pager);
        pageAdapter= new adapter(this);
        viewpager.setAdapter(pageAdapter);
        // The legacy Firebase client needs an Android context before any Firebase reference is
        // created below.
        Firebase.setAndroidContext(this);
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ref = new Firebase("https://cargo-db.example/currentOrders");
        // The driver's record is keyed by the Android ID, the same key the home screen reads.
        refDriver= new Firebase("https://driver-db.example/users").child(deviceId);
        refDriver.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataFromDriver) {
                // These four children must exist in the record. volume and etCapacity must parse
                // as whole numbers, since Integer.parseInt rejects text such as "2.5".
                final String myGroup=dataFromDriver.child("group").getValue().toString();
                final String myType=dataFromDriver.child("type").getValue().toString();
                final int mySize= Integer.parseInt(dataFromDriver.child("volume").getValue().toString());
                final int myWeight= Integer.parseInt(dataFromDriver.child("etCapacity").getValue().toString());
                // "Deactive" sets isEnable to false and "Active" sets it to true; any other text
                // leaves it unchanged. If the activation child is missing, the
                // NullPointerException is caught and the adapter is disabled.
                try
                {
                    String activation=dataFromDriver.child("activation").getValue().toString();
                    if(activation.contentEquals("Deactive"))
                    {
                        pageAdapter.isEnable = false;
                    }else if (activation.contentEquals("Active")){
                        pageAdapter.isEnable=true;
                    }
                }catch (NullPointerException n)
                {
                    pageAdapter.isEnable = false;
                }

                // Orders are read only after the driver's fields are captured as finals, because
                // every nested callback compares against them.
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dateForRef) {

                        for (final DataSnapshot post : dateForRef.getChildren()) {
                                // Orders without a sendTime child are skipped entirely.
                                if(post.child("sendTime").getValue()!=null) {
                                    final String orderGroup=post.child("group").getValue().toString();
                                    final String orderType=post.child("type").getValue().toString();
                                    final int orderSize= Integer.valueOf(post.child("size").getValue().toString());
                                    final int orderWeight= Integer.valueOf(post.child("weight").getValue().toString());
                                    Firebase mRefDriver= new Firebase("https://driver-db.example/");
                                    // Any value stored at dontHave/<deviceId>/<orderKey> excludes
                                    // that order for this driver.
                                    mRefDriver.child("dontHave").child(deviceId).child(post.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dontHave) {
                                            if (dontHave.getValue()==null)
                                            {
                                                // contentEquals is an exact, case-sensitive match,
                                                // and capacity must be at least the order's needs.
                                                // Driver: group A, type T, volume 20, capacity 5000.
                                                // Order: group A, type T, size 15, weight 3000. That
                                                // order passes; the same order with size 25 is
                                                // dropped.
                                                if(myGroup.contentEquals(orderGroup)&&myType.contentEquals(orderType)&&mySize>=orderSize&&myWeight>=orderWeight) {
                                                    Firebase mRef=new Firebase("https://cargo-db.example/clientOrders");
                                                    // The full order details sit under the same key in
                                                    // clientOrders. A missing entry there adds no page.
                                                    mRef.child(post.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dateForRef2) {
                                                            if(dateForRef2.getValue()!=null) {
                                                                // All of these detail fields are required; only
                                                                // SpecialConditions and extrainfo fall back to an
                                                                // empty string below.
                                                                String etNameofShipment = dateForRef2.child("nameOfCargo").getValue().toString();
                                                                String kg=dateForRef2.child("kg").getValue().toString();
                                                                String m3=dateForRef2.child("m3").getValue().toString();
                                                                String packaging=dateForRef2.child("packaging").getValue().toString();
                                                                String loadingmethod = dateForRef2.child("loadingmethod").getValue().toString();
                                                                String payment = dateForRef2.child("payment").getValue().toString();
                                                                String sender = dateForRef2.child("sender").getValue().toString();
                                                                String receiver = dateForRef2.child("receiver").getValue().toString();
                                                                String sendtime = dateForRef2.child("sendtime").getValue().toString();
                                                                String receivetime = dateForRef2.child("receivetime").getValue().toString();
                                                                String id = dateForRef2.child("id").getValue().toString();

                                                                String etExtra;
                                                                String SpecialConditions;
                                                                if (dateForRef2.child("SpecialConditions").getValue() != null) {
                                                                    SpecialConditions = dateForRef2.child("SpecialConditions").getValue().toString();
                                                                } else {
                                                                    SpecialConditions = "";
                                                                }
                                                                if (dateForRef2.child("extrainfo").getValue() != null) {
                                                                    etExtra = dateForRef2.child("extrainfo").getValue().toString();
                                                                } else {
                                                                    etExtra = "";
                                                                }
                                                                try {
                                                                    // Arguments are passed in the order add() expects.
                                                                    // The snapshot key identifies the page. An
                                                                    // ArrayIndexOutOfBoundsException from the adapter is
                                                                    // printed, not rethrown, so the other orders still
                                                                    // load.
                                                                    pageAdapter.add(etNameofShipment, kg,m3,packaging, loadingmethod, SpecialConditions,payment,sender,receiver,sendtime,receivetime,etExtra,dateForRef2.getKey(),id);
                                                                    pageAdapter.notifyDataSetChanged();
                                                                }catch (ArrayIndexOutOfBoundsException e){
                                                                    e.printStackTrace();
                                                                }

                                                            }

                                                        }

                                                        @Override
                                                        public void onCancelled(FirebaseError firebaseError) {

                                                        }
                                                    });
                                                }}
                                        }

                                        @Override
                                        public void onCancelled(FirebaseError firebaseError) {

                                        }
                                    });

                                }

                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

}
