/*
 * Binds ShopProduct entries to list rows showing a square product image, title, sale price and an
 * optional heart-discount price. Rows are recycled through a ViewHolder kept in the view's tag.
 * Each call sizes the image from the device's shorter screen side, then fills the row only when
 * both productImgPath and productHost have been set through the setters. The first dot-separated
 * label of productHost picks đồng or won wording, and tapping a row opens ThankageMallActivity
 * with that product's own link.
 */
package melvivio.stime.bonihaniapp.main.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.STimeApp;
import melvivio.stime.bonihaniapp.main.FrontPageActivity;
import melvivio.stime.module.main.ThankageMallActivity;
import melvivio.stime.module.object.ShopProduct;

public class FrontProductAdapter extends BaseAdapter {
    private FrontPageActivity activity;
    private ArrayList<ShopProduct> data = new ArrayList<ShopProduct>();
    private LayoutInflater layoutInflater;
    private STimeApp app;
    private int count = 0;
    private String productImgPath;
    private String productHost;
    private int layout;

    public FrontProductAdapter(Context mContext, ArrayList<ShopProduct> data) {
        activity = (FrontPageActivity) mContext;
        this.data = data;
        this.layout = R.layout.product_list_cell;
        app = (STimeApp) mContext.getApplicationContext();
        layoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns null for an empty list; otherwise indexes the list directly.
     */
    public ShopProduct getItem(int position) {
        if (data.size() > 0) {
            return data.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params; the looked-up views are cached in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, arg2, false);

            holder = new ViewHolder();
            holder.tyaShopArea = convertView.findViewById(R.id.tyaShopArea);
            holder.productArea = convertView.findViewById(R.id.productArea);
            holder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
            holder.productTitle = (TextView) convertView.findViewById(R.id.productTitle);
            holder.productPrice = (TextView) convertView.findViewById(R.id.productPrice);
            holder.dcPriceArea = convertView.findViewById(R.id.dcPriceArea);
            holder.dcPrice = (TextView) convertView.findViewById(R.id.dcPrice);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 디바이스 가로 세로 길이를 구한다.
        Display dis = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        // API 17 and up reads the real size, including system bars; older versions fall back to
        // getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= 17) {
            dis.getRealSize(displaySize);
        } else {
            dis.getSize(displaySize);
        }
        int displayWidth = 0;
        int displayHeight = 0;
        // Swaps the values so displayWidth is always the shorter side, keeping the image the same
        // size in portrait and landscape.
        if (displaySize.x > displaySize.y) {
            displayWidth = displaySize.y;
            displayHeight = displaySize.x;
        } else {
            displayWidth = displaySize.x;
            displayHeight = displaySize.y;
        }
        //화면 너비의 10/16 크기로 이미지 크기를 조절
        int cellImgWidth = displayWidth * 10 / 16;
        // Width and height get the same value, so the image is square; a 1080 x 2340 display gives
        // 1080 * 10 / 16 = 675 px per side.
        holder.productImg.getLayoutParams().width = cellImgWidth;
        holder.productImg.getLayoutParams().height = cellImgWidth;


        if (data != null && data.size() > 0 && productImgPath != null && productHost != null) {
            final ShopProduct product = data.get(position);

            String imgUrl = productImgPath + product.getImg();

            // The dot is escaped because split takes a regex, so a host such as "dnshop.example"
            // yields "dnshop" as its first label.
            String[] hosts = productHost.split("\\.");

            String skip = hosts[0];

            Glide.with(convertView)
                    .load(imgUrl)
                    .error(R.drawable.default_camp_blue)
                    .fitCenter()
                    .into(holder.productImg);

            //상품명
            holder.productTitle.setText(product.getTitle());

            //판매가격
            holder.dcPriceArea.setVisibility(View.GONE);
            // The discount row was hidden just above because a recycled row may still show it from
            // an earlier product. In either currency branch it is shown again only when dcPrice is
            // neither empty nor "0".
            if (skip.equals("dnshop")) {
                holder.productPrice.setText(product.getSellPrice() + "đồng");
                if (!product.getDcPrice().isEmpty() && !product.getDcPrice().equals("0")) {
                    holder.dcPriceArea.setVisibility(View.VISIBLE);
                    holder.dcPrice.setText(product.getDcPrice() + "đồng khi sử dụng trái tim.");
                }
            } else {
                holder.productPrice.setText(product.getSellPrice() + "원");
                if (!product.getDcPrice().isEmpty() && !product.getDcPrice().equals("0")) {
                    holder.dcPriceArea.setVisibility(View.VISIBLE);
                    holder.dcPrice.setText("하트 사용시 " + product.getDcPrice() + "원");
                }
            }

            // The listener captures this row's product, and setting it on every bind keeps a
            // recycled row from opening the previous product's link. Unlike the ad banner, push is
            // called here without a request code.
            holder.productArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("thankage_mall_url", product.getLink());
                    activity.push(ThankageMallActivity.class, data, "message");
                }
            });
        }

        return convertView;
    }

    public void setProductHost(String productHost) {
        this.productHost = productHost;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    private class ViewHolder {
        View tyaShopArea;
        View productArea;
        TextView productTitle;
        TextView productPrice;
        View dcPriceArea;
        TextView dcPrice;
        ImageView productImg;
    }
}
