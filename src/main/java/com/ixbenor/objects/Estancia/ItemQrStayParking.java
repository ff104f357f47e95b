/*
 * Holds one parking stay with its QR code text, stay and vehicle ids, parking name and
 * coordinates, times and amounts. Nearly every value is a String, so dates, durations and money
 * arrive already formatted and are returned unchanged, with no parsing or checks. The single
 * constructor takes all 22 values by position, and each value has a plain getter and setter.
 */
package com.ixbenor.objects.Estancia;

public class ItemQrStayParking {

    private int idStay;
    private String city;
    private double parkingLatitude;
    private double parkingLongitude;
    /**
     * These combined date-hour strings are kept apart from the split entryDate/entryTime and
     * exitDate/exitTime fields, and nothing here keeps the two forms consistent.
     */
    private String dateHourEntry;
    private String dateHourMax;
    private String dateHourExit;
    private int idVehicle;
    private String registrationCar;
    private String vehicleBrand;
    private String vehicleModel;
    private String totalTime;
    /**
     * Money values are text, so comparing or summing them needs parsing in the format they were
     * written in. No relation between totalEuros and the discount, with-discount and
     * without-discount amounts is enforced.
     */
    private String totalEuros;
    /**
     * The QR code is stored and returned as given; this class neither builds nor reads it.
     */
    private String qrCode;
    private String discountAmount;
    private String amountWithoutDiscount;
    private String amountWithDiscount;
    private String entryDate;
    private String entryTime;
    private String exitDate;
    private String exitTime;
    private String parkingName;

    /**
     * Stores each argument by position. Of the 22 parameters, 18 are Strings and two are doubles,
     * so swapping two of the same type compiles and silently puts a value in the wrong field.
     */
    public ItemQrStayParking(int idStay, String city, double parkingLatitude, double parkingLongitude, String dateHourEntry, String dateHourMax, String dateHourExit, int idVehicle, String registrationCar, String vehicleBrand, String vehicleModel, String totalTime, String totalEuros, String qrCode, String discountAmount, String amountWithoutDiscount, String amountWithDiscount, String entryDate, String entryTime, String exitDate, String exitTime, String parkingName) {
        this.idStay = idStay;
        this.city = city;
        this.parkingLatitude = parkingLatitude;
        this.parkingLongitude = parkingLongitude;
        this.dateHourEntry = dateHourEntry;
        this.dateHourMax = dateHourMax;
        this.dateHourExit = dateHourExit;
        this.idVehicle = idVehicle;
        this.registrationCar = registrationCar;
        this.vehicleBrand = vehicleBrand;
        this.vehicleModel = vehicleModel;
        this.totalTime = totalTime;
        this.totalEuros = totalEuros;
        this.qrCode = qrCode;
        this.discountAmount = discountAmount;
        this.amountWithoutDiscount = amountWithoutDiscount;
        this.amountWithDiscount = amountWithDiscount;
        this.entryDate = entryDate;
        this.entryTime = entryTime;
        this.exitDate = exitDate;
        this.exitTime = exitTime;
        this.parkingName = parkingName;
    }

    public int getIdStay() {
        return idStay;
    }

    public void setIdStay(int idStay) {
        this.idStay = idStay;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Coordinates are plain doubles with no range check, so any value, including NaN, is kept.
     */
    public double getParkingLatitude() {
        return parkingLatitude;
    }

    public void setParkingLatitude(double parkingLatitude) {
        this.parkingLatitude = parkingLatitude;
    }

    public double getParkingLongitude() {
        return parkingLongitude;
    }

    public void setParkingLongitude(double parkingLongitude) {
        this.parkingLongitude = parkingLongitude;
    }

    /**
     * Returns the combined entry string exactly as stored, independent of getEntryDate and
     * getEntryTime.
     */
    public String getDateHourEntry() {
        return dateHourEntry;
    }

    public void setDateHourEntry(String dateHourEntry) {
        this.dateHourEntry = dateHourEntry;
    }

    public String getDateHourMax() {
        return dateHourMax;
    }

    public void setDateHourMax(String dateHourMax) {
        this.dateHourMax = dateHourMax;
    }

    public String getDateHourExit() {
        return dateHourExit;
    }

    public void setDateHourExit(String dateHourExit) {
        this.dateHourExit = dateHourExit;
    }

    public int getIdVehicle() {
        return idVehicle;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public String getRegistrationCar() {
        return registrationCar;
    }

    public void setRegistrationCar(String registrationCar) {
        this.registrationCar = registrationCar;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getTotalEuros() {
        return totalEuros;
    }

    public void setTotalEuros(String totalEuros) {
        this.totalEuros = totalEuros;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * Replaces the QR text only, and no other field is updated to match.
     */
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getAmountWithoutDiscount() {
        return amountWithoutDiscount;
    }

    /**
     * Setting one amount leaves the other two and totalEuros unchanged, so callers must update
     * related amounts together.
     */
    public void setAmountWithoutDiscount(String amountWithoutDiscount) {
        this.amountWithoutDiscount = amountWithoutDiscount;
    }

    public String getAmountWithDiscount() {
        return amountWithDiscount;
    }

    public void setAmountWithDiscount(String amountWithDiscount) {
        this.amountWithDiscount = amountWithDiscount;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getExitDate() {
        return exitDate;
    }

    /**
     * Changing exitDate or exitTime does not update dateHourExit.
     */
    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getExitTime() {
        return exitTime;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    /**
     * Returns the name given to the constructor or to the last setParkingName call, which may be
     * null.
     */
    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }
}
