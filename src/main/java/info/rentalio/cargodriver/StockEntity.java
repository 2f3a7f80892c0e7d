/*
 * Holds one order row as nine strings, which the constructor sets once and the getters return
 * unchanged. Nothing is parsed or checked, so dates, amounts and status arrive as whatever text
 * the caller passed.
 */
package info.rentalio.cargodriver;

/**
 * One of the driver's orders as third lists it.
 */
public class StockEntity {
    /**
     * Year, volume and amount are kept as text too, so any number formatting is left to the code
     * that shows them.
     */
    private String model, yearofCar, volume, details, amount, code, timeStamp, sendTime, status;

    public StockEntity(String model, String yearofCar, String volume, String details, String amount,
                       String code, String timeStamp, String sendTime, String status) {
        this.model = model;
        this.yearofCar = yearofCar;
        this.volume = volume;
        this.details = details;
        this.amount = amount;
        this.code = code;
        this.timeStamp = timeStamp;
        this.sendTime = sendTime;
        this.status = status;
    }

    public String getModel() {
        return model;
    }

    public String getYearofCar() {
        return yearofCar;
    }

    public String getVolume() {
        return volume;
    }

    public String getDetails() {
        return details;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getStatus() {
        return status;
    }
}
