/*
 * Abstract popup that lists ActionItem rows in a ListView and shows the list just below an anchor
 * view. Subclasses supply a frame layout that must contain a ListView with id title_list, and a
 * row layout that must contain a TextView with id txt_title. The constructor inflates the frame
 * and wires the click handler. addAction and cleanAction only mark the list dirty, and show()
 * rebuilds the adapter when it is dirty. A row click dismisses the popup, then hands the
 * ActionItem and its position to the registered listener.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.spil.assistant.R;

import java.util.ArrayList;

public abstract class CommonPopup extends PopupWindow {

    private int mScreenHeight;
    /**
     * Screen width is read once at construction; show() uses it to place the popup near the right
     * edge.
     */
    private int mScreenWidth;
    private Context mContext;
    /**
     * Starts false and is set by addAction or cleanAction when the list changes, so show()
     * rebuilds the adapter only after a change; a popup whose list never changed has no adapter at
     * all.
     */
    private boolean mIsDirty;
    /**
     * 定位加载view的坐标
     */
    private final int[] mLocation = new int[2];
    /**
     * 定位加载view的大小
     */
    private Rect mRect = new Rect();
    /**
     * 实际触发PopupWindow方向
     */
    private int popupGravity = 0;
    /**
     * PopupWindow的数据源
     */
    private ArrayList<ActionItem> mActionItems;
    /**
     * 列表弹窗的间隔
     */
    protected static final int LIST_PADDING = 10;

    private ListView mListView;
    private OnItemOnClickListener mItemOnClickListener;

    /**
     * 显示在父view
     * @param view 父view
     */
    public void show(View view) {
        // Anchor position on screen; only the bottom edge of the rect is used, as the popup's y
        // coordinate.
        view.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());
        if (mIsDirty) {
            populateActions();
        }
        // Worked example: with a 1080-pixel screen and width 300, x = 1080 - 10 - 150 - 30 = 890;
        // with WRAP_CONTENT, getWidth() is -2, so x = 1080 - 10 + 1 - 30 = 1041.
        showAtLocation(view, this.popupGravity, mScreenWidth - LIST_PADDING - this.getWidth() / 2 - 30, mRect.bottom);
    }

    /**
     * 获取基本视图-目的是需要子类去声明弹窗的布局
     * 实现：用户可依次作为一个安卓通用相应条目布局的基础布局，在基础布局中添加ListView
     * @return 主布局视图id
     */
    public abstract int getPopWindowBaseView();

    /**
     * 获取单条重复条目视图-目的是子类需要去声明，弹窗内item的布局
     * @return 条目布局视图ID
     */
    public abstract int getPopWindowItemView();

    /**
     * 注意：以默认ActionItem的title显示为文字
     * @return 弹窗条目文本显示颜色
     */
    public int getItemTextColor() {
        // Called once per row in getView; subclasses may override it to recolour the titles.
        return mContext.getResources().getColor(R.color.color_common_text);
    }

    /**
     * 监听item点击事件
     */
    public interface OnItemOnClickListener {
        void onItemClick(ActionItem action, int position);
    }

    /**
     * 实例化选择框大小
     *
     * @param height 选择孔高度
     * @param width  选择框宽度
     */
    public CommonPopup(Context context, int width, int height) {
        mActionItems = new ArrayList<ActionItem>();

        this.mContext = context;
        setFocusable(true);
        setTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the list close the popup.
        setOutsideTouchable(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        // 设置弹窗窗口参数
        setWidth(width);
        setHeight(height);
        // PopupWindow needs a non-null background for outside touches and the back key to dismiss
        // it, so an empty drawable is set.
        setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(LayoutInflater.from(mContext).inflate(getPopWindowBaseView(), null));
        this.setAnimationStyle(R.style.AnimHead);
        initUI();
    }

    /**
     * 设置动画效果
     * @return anim
     */
    public int getAnimation() {
        return R.style.AnimHead;
    }

    public CommonPopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 初始化
     */
    private void initUI() {
        View contentView = getContentView();
        // The cast and the listener call fail if the base layout has no ListView with id
        // title_list.
        mListView = (ListView) contentView.findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mContext != null) {
                    // Dismissing before the listener runs means the listener already sees the
                    // popup closed.
                    if (isShowing()) {
                        dismiss();
                        setFocusable(false);
                    }
                }

                if (mItemOnClickListener != null) {
                    // The position indexes mActionItems directly, because the adapter's count and
                    // items come from that same list.
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    /**
     * 填充数据
     */
    private void populateActions() {
        // Cleared first, so later show() calls reuse this adapter until the list changes again.
        mIsDirty = false;
        // 列表数据源
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflating against parent without attaching keeps the row layout's own layout
                    // params.
                    convertView = LayoutInflater.from(mContext).inflate(getPopWindowItemView(), parent, false);
                }
                // ViewHolder caches the lookup in the row's tag, so recycled rows skip
                // findViewById.
                TextView textView = ViewHolder.get(convertView, R.id.txt_title);
                textView.setTextColor(getItemTextColor());
                textView.setTextSize(16);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine(true);
                ActionItem title = mActionItems.get(position);
                textView.setText(title.mTitle);
                if (title.mDrawable != null) {
                    textView.setCompoundDrawablePadding(LIST_PADDING);
                    textView.setCompoundDrawablesWithIntrinsicBounds(title.mDrawable, null, null, null);
                } else {
                    // Recycled rows may still carry the icon of an earlier item, so it is cleared
                    // explicitly.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });
    }

    /**
     * 增加选择条目
     *
     * @param action
     */
    public void addAction(ActionItem action) {
        // Null items are ignored and leave the dirty flag unchanged.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * 清空选择条目
     */
    public void cleanAction() {
        // Clearing an already empty list does not mark it dirty, so no adapter rebuild is
        // triggered.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * 根据条目位置，获取条目对象
     *
     * @param position 条目位置索引
     * @return 条目对象
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions, including negatives, return null instead of throwing.
        if (position >= 0 && position < mActionItems.size()) {
            return mActionItems.get(position);
        }
        return null;
    }

    /**
     * 设置监听事件
     *
     * @param onItemOnClickListener
     */
    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

}
