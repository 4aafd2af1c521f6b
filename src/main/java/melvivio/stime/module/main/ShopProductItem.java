/*
 * A list cell for a shop product. Each constructor inflates shop_product_item into this
 * LinearLayout and binds its image, title and price views. setItem loads the image through Glide,
 * falling back to a default drawable, and shows the price with a won-sign prefix, or with a đồng
 * suffix when mode is "dnshop".
 */
package melvivio.stime.module.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melvivio.stime.module.R;

public class ShopProductItem extends LinearLayout {
    private ImageView productImg;
    private TextView productTitle;
    private TextView productPrice;

    public ShopProductItem(Context context) {
        super(context);
        init();
    }

    public ShopProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById below can find them.
        mInflater.inflate(R.layout.shop_product_item, this , true);
        productImg = (ImageView) findViewById(R.id.productImg);
        productTitle = (TextView) findViewById(R.id.productTitle);
        productPrice = (TextView) findViewById(R.id.productPrice);
    }

    public void setItem(String mode, String img, String title, String price) {
        Glide.with(getContext())
                .load(img)
                .error(R.drawable.default_camp_blue)
                .fitCenter()
                .into(productImg);
        productTitle.setText(title);
        productPrice.setText("\u20a9" + price);

        // In this mode the won-prefixed text is overwritten; for example, price "5000" shows as
        // "5000đồng".
        if(mode.equals("dnshop")) {
            productPrice.setText(price + "đồng");
        }
    }
}
