/*
 * Models a favorites response: an int result, a ReasonBean with a code and message, and a list of
 * MyvmBean entries. Each entry groups one machine's info, its products and a buying-history
 * record. The nested enums pair constant names with int codes. Nothing here converts the int
 * fields into them, so a comparison goes through the getters, for example VmInfoBean.getIsFav()
 * against IsFavorite.IS_FAVORITE_ON.getIsFav(). MyvmBean and the three beans it holds implement
 * Serializable; the outer class and ReasonBean do not.
 */
package jp.co.galrevik.vmapp.api.model.general;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public class VmFavoriteVO {
    /**
     * Holds the simple class name, "VmFavoriteVO". Like the reason codes below, it is a public
     * static field that is not final.
     */
    public static String TAG = VmFavoriteVO.class.getSimpleName();
    /**
     * These are Strings, like ReasonBean.code, so compare them with equals, not ==.
     */
    public static String REASON_CODE_101 = "101";
    public static String REASON_CODE_102 = "102";
    private int result;
    private ReasonBean reason;

    public enum IsFavorite {
        IS_FAVORITE_OFF(0),
        IS_FAVORITE_ON(1);

        private final int isFav;

        IsFavorite(final int isFav) {
            this.isFav = isFav;
        }

        public int getIsFav() {
            return isFav;
        }
    }

    /**
     * Theme codes start at 1, so getTheme() equals ordinal() + 1. For example, VM_THEME_RED has
     * ordinal 0 but theme 1.
     */
    public enum VmTheme {
        VM_THEME_RED(1),
        VM_THEME_ORANGE(2),
        VM_THEME_YELLOW(3),
        VM_THEME_GREEN(4),
        VM_THEME_BLUE(5),
        VM_THEME_PURPLE(6);

        private final int theme;

        VmTheme(final int theme) {
            this.theme = theme;
        }

        public int getTheme() {
            return theme;
        }
    }

    /**
     * Declared from 6 down to 1, so ordinal and code run in opposite directions.
     * PRODUCT_LABEL_SOLD_OUT has ordinal 0 and label 6, while PRODUCT_LABEL_IN_STACK has ordinal 5
     * and label 1. Use getLabel(), not ordinal().
     */
    public enum ProductLabel {
        PRODUCT_LABEL_SOLD_OUT(6),
        PRODUCT_LABEL_SOLD_IN_PREPARATION(5),
        PRODUCT_LABEL_STAMPS(4),
        PRODUCT_LABEL_NEW(3),
        PRODUCT_LABEL_POPULAR(2),
        PRODUCT_LABEL_IN_STACK(1);

        private final int label;

        ProductLabel(final int label) {
            this.label = label;
        }

        public int getLabel() {
            return label;
        }
    }

    /**
     * Codes start at 0, so getTemperature() currently equals ordinal(). Inserting a constant in
     * the middle would break that equality.
     */
    public enum ProductTemperature {
        PRODUCT_TEMPERATURE_NORMAL(0),
        PRODUCT_TEMPERATURE_COLD(1),
        PRODUCT_TEMPERATURE_HOT(2);

        private final int temperature;

        ProductTemperature(final int temperature) {
            this.temperature = temperature;
        }

        public int getTemperature() {
            return temperature;
        }
    }

    /**
     * Same codes, 0 and 1, as VmChargeResult.RESULT_OK and RESULT_NG.
     */
    public enum ResultType {
        RESULT_OK(0),
        RESULT_NG(1);

        private final int value;

        ResultType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Null until setMyvm is called; the setter keeps the given list reference.
     */
    private List<MyvmBean> myvm;

    public List<MyvmBean> getMyvm() {
        return myvm;
    }

    public int getResult() {
        return result;
    }

    public ReasonBean getReason() {
        return reason;
    }

    public void setMyvm(List<MyvmBean> myvm) {
        this.myvm = myvm;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReason(ReasonBean reason) {
        this.reason = reason;
    }

    public static class ReasonBean {

        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Java serialization of an instance works only because the beans in its fields also implement
     * Serializable. The List fields must also hold a serializable list at runtime, or writing
     * throws NotSerializableException.
     */
    public static class MyvmBean implements Serializable {
        private BuyingHistoriesBean buyingHistories;
        private List<ProductsBean> products;
        private VmInfoBean vmInfo;

        /**
         * buyingHistories is null until set. The other getters carry no annotation, but they also
         * return null for unset fields.
         */
        @Nullable
        public BuyingHistoriesBean getBuyingHistories() {
            return buyingHistories;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public VmInfoBean getVmInfo() {
            return vmInfo;
        }

        public void setBuyingHistories(BuyingHistoriesBean buyingHistories) {
            this.buyingHistories = buyingHistories;
        }

        public void setProducts(List<ProductsBean> products) {
            this.products = products;
        }

        public void setVmInfo(VmInfoBean vmInfo) {
            this.vmInfo = vmInfo;
        }

        public static class VmInfoBean implements Serializable {

            private String id;
            /**
             * A plain int; IsFavorite names the codes 0 and 1.
             */
            private int isFav;
            private String lastUpdateDatetime;
            private String name;
            private int theme;

            public String getId() {
                return id;
            }

            public int getIsFav() {
                return isFav;
            }

            public String getLastUpdateDatetime() {
                return lastUpdateDatetime;
            }

            public String getName() {
                return name;
            }

            public int getTheme() {
                return theme;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsFav(int isFav) {
                this.isFav = isFav;
            }

            public void setLastUpdateDatetime(String lastUpdateDatetime) {
                this.lastUpdateDatetime = lastUpdateDatetime;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTheme(int theme) {
                this.theme = theme;
            }
        }

        public static class ProductsBean implements Serializable {

            private String imageUrl;
            private String name;
            private int temperature;
            /**
             * Boxed codes, so one product can carry several labels. Comparing an entry with
             * ProductLabel.getLabel() unboxes it, which throws on a null entry.
             */
            private List<Integer> label;

            public String getImageUrl() {
                return imageUrl;
            }

            public List<Integer> getLabel() {
                return label;
            }

            public String getName() {
                return name;
            }

            public int getTemperature() {
                return temperature;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setLabel(List<Integer> label) {
                this.label = label;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTemperature(int temperature) {
                this.temperature = temperature;
            }
        }

        public static class BuyingHistoriesBean implements Serializable {

            private String imageUrl;
            private String name;
            private String purchaseDatetime;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getName() {
                return name;
            }

            public String getPurchaseDatetime() {
                return purchaseDatetime;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPurchaseDatetime(String purchaseDatetime) {
                this.purchaseDatetime = purchaseDatetime;
            }
        }
    }
}
