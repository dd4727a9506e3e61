/*
 * Parses a product-list template into a top-level message, resources host, optional callback data
 * and a list of products from tplData.data. Non-object array entries are skipped. Each product
 * field is read in its own try block, so trouble with one field still lets the product be added.
 * Errors outside those blocks are printed and end parsing with the fields set so far.
 */
package app.json.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListData {

    public class Product {
        public int wareId;
        public String wareName;
        public String wareUrl;
        public String imagePath;
        public String price;
    }

    public String callbackData;
    public String resourcesHost;
    public String message;
    /**
     * Products are appended by parse and never cleared, so one instance should be parsed only
     * once.
     */
    public List<Product> products = new ArrayList<>();

    public ProductListData parse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            resourcesHost = jsonObj.optString("resourcesHost");
            message = jsonObj.optString("message");
            JSONObject tplData = jsonObj.optJSONObject("tplData");
            // If tplData is missing, this line throws. resourcesHost and message are already set
            // at that point, but callbackData and products are not.
            JSONArray dataArr = tplData.optJSONArray("data");
            // callbackData changes only when cbData_ is present. Otherwise it keeps its previous
            // value, which is null on a fresh instance.
            if (jsonObj.has("cbData_")) {
                callbackData = jsonObj.optString("cbData_");
            }
            // A missing data array throws NullPointerException here and leaves products empty. The
            // fields read above keep their values.
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject jsonProduct = dataArr.optJSONObject(i);
                // Non-object entries give null and are skipped without stopping the loop.
                if (jsonProduct != null) {
                    Product product = new Product();
                    try {
                        // optInt returns 0 when wareId is missing or not numeric, so 0 also stands
                        // for "no id".
                        product.wareId = jsonProduct.optInt("wareId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        product.imagePath = jsonProduct.optString("imagePath");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        product.wareUrl = jsonProduct.optString("wareUrl");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        product.price = jsonProduct.optString("price");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        product.wareName = jsonProduct.optString("wareName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each product is added once its five fields are attempted, even if some
                    // stayed null or default.
                    products.add(product);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
