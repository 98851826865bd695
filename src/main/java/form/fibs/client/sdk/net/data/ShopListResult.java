/*
 * Carries one shop's details, including contact number, address and coordinates, as the content of
 * a result.
 */
package form.fibs.client.sdk.net.data;

public class ShopListResult extends NetResult {
    public class ShopInfo {
        public int id;// 商户ID
        public String shopName;// 商户名称
        public String adminMobile;// 联系电话
        public String image;// 商户图片
        public String address;// 商户地址
        public double lng;// 经度
        public double lat;// 纬度
    }

    public ShopInfo content;
}
