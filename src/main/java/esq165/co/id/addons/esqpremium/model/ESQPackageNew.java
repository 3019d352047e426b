/*
 * Carries one package record with its name, info, thumbnail, pricing, promo details, order and
 * payment values and expiry, built once through the nested Builder. The constructor copies every
 * builder field and the class has getters only, so a built instance cannot be changed. Unset int
 * fields read as 0 and unset String fields as null.
 */
package esq165.co.id.addons.esqpremium.model;

public class ESQPackageNew {
    private int id;
    private String nama;
    private String info;
    private String thumbnail;
    /**
     * price, salePrice and promoDiskon are stored independently; nothing here derives one from
     * another or checks that they agree.
     */
    private int price;
    /**
     * promoId is kept as a String while the package id is an int.
     */
    private String promoId;
    private String promoTitle;
    private String promoContent;
    private int promoDiskon;
    private int salePrice;
    /**
     * isOrdered and isPaid are ints rather than booleans, so callers compare them as numbers.
     */
    private int isOrdered;
    private int isPaid;
    /**
     * expired is stored as the raw String given to the builder; no parsing or validation happens
     * here.
     */
    private String expired;
    private int berlaku;

    private ESQPackageNew(Builder builder) {
        id = builder.id;
        nama = builder.nama;
        info = builder.info;
        thumbnail = builder.thumbnail;
        price = builder.price;
        promoId = builder.promoId;
        promoTitle = builder.promoTitle;
        promoContent = builder.promoContent;
        promoDiskon = builder.promoDiskon;
        salePrice = builder.salePrice;
        isOrdered = builder.isOrdered;
        isPaid = builder.isPaid;
        expired = builder.expired;
        berlaku = builder.berlaku;
    }

    public int getId(){
        return id;
    }

    public String getInfo(){
        return info;
    }

    public String getNama(){
        return nama;
    }

    public int getPrice(){
        return price;
    }

    public int getPromoDiskon(){
        return promoDiskon;
    }

    public String getPromoContent(){
        return promoContent;
    }

    public String getPromoId(){
        return promoId;
    }

    public String getPromoTitle(){
        return promoTitle;
    }

    public int getSalePrice(){
        return salePrice;
    }

    public String getThumbnail(){
        return thumbnail;
    }

    public int getIsOrdered(){
        return isOrdered;
    }

    public int getIsPaid(){
        return isPaid;
    }

    public String getExpired(){
        return expired;
    }

    public int getBerlaku(){
        return berlaku;
    }

    /**
     * Each setter stores one value and returns the same Builder so calls can chain; calling a
     * setter twice keeps the last value.
     */
    public static class Builder{
        private int id;
        private String nama;
        private String info;
        private String thumbnail;
        private int price;
        private String promoId;
        private String promoTitle;
        private String promoContent;
        private int promoDiskon;
        private int salePrice;
        private int isOrdered;
        private int isPaid;
        private String expired;
        private int berlaku;

        /**
         * Every field starts at its default, so a bare build() yields id 0 and a null name.
         */
        public Builder() {
        }

        public Builder id(int valId){
            id = valId;
            return this;
        }

        public Builder nama(String valNama){
            nama = valNama;
            return this;
        }

        public Builder info(String valInfo){
            info = valInfo;
            return this;
        }

        public Builder thumbnail(String valThumb){
            thumbnail = valThumb;
            return this;
        }

        public Builder price(int valPrice){
            price = valPrice;
            return this;
        }

        public Builder promoId(String valPromoId){
            promoId = valPromoId;
            return this;
        }

        public Builder promoTitle(String valPromoTitle){
            promoTitle = valPromoTitle;
            return this;
        }

        public Builder promoContent(String valPromoContent){
            promoContent = valPromoContent;
            return this;
        }

        public Builder promoDiskon(int valPromoDiskon){
            promoDiskon = valPromoDiskon;
            return this;
        }

        public Builder salePrice(int valSalePrice){
            salePrice = valSalePrice;
            return this;
        }

        public Builder isOrdered(int valIsOrdered){
            isOrdered = valIsOrdered;
            return this;
        }

        public Builder isPaid(int valIsPaid){
            isPaid = valIsPaid;
            return this;
        }

        public Builder expired(String valExpired){
            expired = valExpired;
            return this;
        }

        public Builder berlaku(int valBerlaku){
            berlaku = valBerlaku;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one Builder can produce
         * several packages that differ only in the fields changed between calls.
         */
        public ESQPackageNew build(){
            return new ESQPackageNew(this);
        }
    }
}
