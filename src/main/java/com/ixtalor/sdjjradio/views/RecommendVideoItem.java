/*
 * Builds a horizontal row of recommendation tiles from a list of MainRecomendPojo items, one
 * inflated tile per item, for either the "host" or the "column" kind. The list constructor stores
 * the context and inflater and then calls setValues. For each item, setValues inflates a fresh
 * tile through a find*Views helper, which overwrites the shared view fields. It then sizes the
 * tile from the screen width, loads its image by URL through ApplicationHelper.fb, sets a title
 * passed through StringFilter, attaches a click listener that opens a details activity with the
 * item's id, and adds the tile to this layout. Any other type string adds no children.
 */
package com.ixtalor.sdjjradio.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.activity.ColumnDetailsActivity;
import com.ixtalor.sdjjradio.activity.StarDetailsActivity;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 标题：影音推荐控件
 */
public class RecommendVideoItem<E> extends LinearLayout {
    /**
     * The view fields below hold only the most recently inflated tile, because each find*Views
     * call reassigns them.
     */
    private ImageView columnImage;
    private TextView mText;

    private ImageView mImage;
    private ImageView recommend_liveCon;
    private TextView shadowContent;
    private Context context;
    /**
     * Replaced on every item, which is why each click listener captures its item in a final local
     * instead of reading fields.
     */
    private RelativeLayout relativeLayout;// 最外层布局
    private RelativeLayout liveRelativeLayout;
    private CircleImageView hostImageView;
    private LayoutInflater inflater;

    /**
     * The constructors that take no list leave context and inflater null, and setValues needs
     * both, so only the list constructor can fill the row.
     */
    public RecommendVideoItem(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public RecommendVideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecommendVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Context and inflater must be set before setValues, because the find*Views helpers and the
     * dip2px calls use them.
     */
    public RecommendVideoItem(Context context, List<E> list, String type) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setValues(list, type);
    }

    /**
     * Inflating with a null parent leaves the root without layout params, which is the case the
     * null check in setValues handles.
     */
    private void findViews() {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gridview_item, null);
        columnImage = (ImageView) relativeLayout.findViewById(R.id.mImage);
        shadowContent = (TextView) relativeLayout.findViewById(R.id.shadowContent);
        recommend_liveCon = (ImageView) relativeLayout.findViewById(R.id.recommend_liveCon);
        mText = (TextView) relativeLayout.findViewById(R.id.mText);
    }

    private void findLiveViews() {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gridview_live_item, null);
        mImage = (ImageView) relativeLayout.findViewById(R.id.mImage);
        shadowContent = (TextView) relativeLayout.findViewById(R.id.shadowContent);
        recommend_liveCon = (ImageView) relativeLayout.findViewById(R.id.recommend_liveCon);
        mText = (TextView) relativeLayout.findViewById(R.id.mText);
        liveRelativeLayout = (RelativeLayout) relativeLayout.findViewById(R.id.gridview_two_layout);
    }

    /**
     * The circular image reuses the mImage id, and the name comes from the hostnames text view.
     */
    private void findHostsViews() {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.index_host_item, null);
        hostImageView = (CircleImageView) relativeLayout.findViewById(R.id.mImage);
        mText = (TextView) relativeLayout.findViewById(R.id.hostnames);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("NewApi")
    public void setValues(final List<E> list, String type) {
        // Right margin between column tiles, 10dp converted to pixels.
        int divide = CommonUtils.dip2px(context, 10);
        if("host".equals(type)){
            for (int i = 0; i < list.size(); i++){
                final MainRecomendPojo host = (MainRecomendPojo)list.get(i);
                findHostsViews();
                // The captured host gives each tile its own target; the id is sent as a String
                // through the +"" concatenation.
                relativeLayout.setOnClickListener(new OnClickListener() {//主持人列表项的点击跳转事件
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StarDetailsActivity.class);
                        intent.putExtra("hostId", host.getProgramId()+"");
                        context.startActivity(intent);
                    }
                });
                // Three tiles share the screen width minus 80dp; for example, a 1080px screen at
                // density 3 gives (1080 - 240) / 3 = 280px, and the tile height becomes 280 + 180
                // = 460px.
                int width = (ApplicationHelper.getApplicationHelper().getScreenWidth() - CommonUtils.dip2px(context, 80))/3;
                PrintLog.printError("Recommand:", "width:" + width);
                // A root inflated with a null parent normally returns null here, so the first
                // branch builds new params; the else branch updates the existing ones in place.
                LayoutParams params = (LayoutParams)relativeLayout.getLayoutParams();
                RelativeLayout.LayoutParams imageLayouts = (RelativeLayout.LayoutParams)hostImageView.getLayoutParams();
                if(relativeLayout.getLayoutParams() == null){
                    params = new LayoutParams(width, width+CommonUtils.dip2px(context, 60));
                }else{
                    params.width = width;
                    params.height = width+CommonUtils.dip2px(context, 60);
                }
                relativeLayout.setLayoutParams(params);
                if(imageLayouts == null){
                    imageLayouts = new RelativeLayout.LayoutParams(width, width);
                }else{
                    imageLayouts.width = width;
                    imageLayouts.height = width;
                }
                hostImageView.setLayoutParams(imageLayouts);
                String url = "http://s.allook.cn/"+host.getProgramImg();
                ApplicationHelper.fb.display(hostImageView, url);
                mText.setText(StringFilter(host.getProgramName()));
                // The last tile has no margins, the first gets 10dp on the left and 20dp on the
                // right, and the middle tiles get 20dp on the right. A one-item list matches the
                // first test, so its tile has no margins.
                if(i == list.size() - 1){
                    params.setMargins(0, 0, 0, 0);
                } else if (i != 0) {
                    params.setMargins(0, 0, CommonUtils.dip2px(context, 20), 0);
                } else if(i == 0) {
                    params.setMargins(CommonUtils.dip2px(context, 10), 0, CommonUtils.dip2px(context, 20), 0);
                }
                // The margins are set on the same params object, so they apply when the tile is
                // added.
                addView(relativeLayout, params);
            }
        } else if("column".equals(type)){
            for (int i = 0; i < list.size(); i++) {
                findViews();
                final MainRecomendPojo column = (MainRecomendPojo)list.get(i);
                String url = "http://s.allook.cn/"+column.getProgramImg();
                // The placeholder bitmap is decoded again for every tile and passed twice to
                // fb.display. A failure to close the stream is only logged.
                InputStream is = getResources().openRawResource(R.drawable.qs_lm_186);
                Bitmap mBitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    PrintLog.printError("Recommand:", "close:" + e.getMessage());
                }
                ApplicationHelper.fb.display(columnImage, url, mBitmap, mBitmap);
                // The shadow text is hidden but is still filled with the filtered name.
                shadowContent.setVisibility(android.view.View.GONE);
                shadowContent.setText(StringFilter(column.getProgramName()));

                mText.setText(StringFilter(column.getProgramName()));
                // Column tiles split the screen width minus 40dp; at 1080px and density 3 this
                // gives (1080 - 120) / 3 = 320px, and new params get a height of 320 + 102 =
                // 422px. The existing-params branches update only the tile width and only the
                // image height.
                int width = (ApplicationHelper.getApplicationHelper().getScreenWidth() - CommonUtils.dip2px(context, 40))/3;
                LayoutParams params = (LayoutParams)relativeLayout.getLayoutParams();
                RelativeLayout.LayoutParams imageLayouts = (RelativeLayout.LayoutParams)columnImage.getLayoutParams();
                if(relativeLayout.getLayoutParams() == null){
                    params = new LayoutParams(width, width+CommonUtils.dip2px(context, 34));
                }else{
                    params.width = width;
                }
                if(imageLayouts == null){
                    imageLayouts = new RelativeLayout.LayoutParams(width, width);
                }else{
                    imageLayouts.height = width;
                }
                columnImage.setLayoutParams(imageLayouts);
                // Every tile except the last gets the divide right margin.
                if(i == list.size() - 1){
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(0, 0, divide, 0);
                }
                relativeLayout.setOnClickListener(new OnClickListener() {//栏目主页列表项的点击跳转事件
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ColumnDetailsActivity.class);
                        intent.putExtra("columnID", column.getProgramId()+"");
                        context.startActivity(intent);
                    }
                });
                addView(relativeLayout, params);
            }
        }
    }

    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Swaps five full-width punctuation marks for ASCII, deletes 『 and 』, and trims; for example,
     * "【新闻】！" becomes "[新闻]!". A null str throws a NullPointerException, and the pattern is
     * compiled on every call.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        String string = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("，",",").replace("：", ":");//替换中文标号
        String regEx = "[『』]";//清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(string);
        return m.replaceAll("").trim();
    }
}
