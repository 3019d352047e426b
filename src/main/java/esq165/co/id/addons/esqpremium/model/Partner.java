/*
 * Holds an id, thumbnail, nama and url for one entry. The values are set step by step on a Builder
 * whose setters return the builder for chaining, and build then copies them into a new instance.
 */
package esq165.co.id.addons.esqpremium.model;

/**
 * A partner shown in the gallery grid, built only through Builder and read-only afterwards.
 */
public class Partner {
    private int id;
    private String thumbnail;
    private String nama;
    private String url;

    /**
     * Copies the builder's values at build time, so later changes to the builder leave this
     * instance unchanged. Fields never set stay 0 or null.
     */
    private Partner(Builder builder) {
        id = builder.id;
        thumbnail = builder.thumbnail;
        nama = builder.nama;
        url = builder.url;
    }

    public int getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getNama() {
        return nama;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private int id;
        private String thumbnail;
        private String nama;
        private String url;

        public Builder() {
        }

        public Builder id(int valId) {
            id = valId;
            return this;
        }

        public Builder thumbnail(String valThumbnail) {
            thumbnail = valThumbnail;
            return this;
        }

        public Builder nama(String valNama) {
            nama = valNama;
            return this;
        }

        public Builder url(String valUrl) {
            url = valUrl;
            return this;
        }

        /**
         * Each call makes a new Partner, so one builder can produce several entries that share the
         * values set so far.
         */
        public Partner build() {
            return new Partner(this);
        }
    }
}
