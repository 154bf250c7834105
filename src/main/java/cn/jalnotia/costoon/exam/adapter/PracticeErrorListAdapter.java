/*
 * Turns a flat list of categories into an expandable tree list. The full set sits in mRawDataList,
 * and rebuildData copies into mDataList, which the ListView shows, only the level-1 items and the
 * items whose parent is expanded. Expansion state and child-loaded state are kept per category id
 * in two SparseBooleanArrays, which read false for ids never stored. The host calls setData for
 * the top level, expands or toggles an id, then calls appendChildren with that id's children,
 * which are spliced in right after the parent. getView draws each row from its level and its
 * neighbours, and the enter button passes the row's id and name to Callback.startExam.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalnotia.bean.Category;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeErrorListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private Callback mListener;
    /** 支持展开折叠的显示列表 */
    private List<Category> mDataList;
    /** 数据源列表 */
    private List<Category> mRawDataList;
    /** 折叠状态列表 */
    private SparseBooleanArray mExpandedList;
    /** 已加载列表 */
    private SparseBooleanArray mLoadedList;
    /** 类别 */
    private int mCatagory;

    // NOTE: Action resource id to exam or re-exam practice
    private int mActionResId;

    /**
     * 构造函数
     * @param context
     */
    public PracticeErrorListAdapter(Context context, Callback listener, int catagory) {
        mContext = context;
        mCatagory = catagory;
        mRawDataList = new ArrayList<Category>();
        //NOTE:保存展开的列表项id
        mExpandedList = new SparseBooleanArray();
        mLoadedList = new SparseBooleanArray();
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mActionResId = R.drawable.exam_practice_try_new;
        // Creates mDataList, which is null until now, and fills it from the still-empty raw list,
        // so the adapter starts with zero rows.
        rebuildData();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing; getView relies on this when it
        // reads position - 1 and position + 1 for the first and last rows.
        if (position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are category ids, and hasStableIds reports them as stable, so a row keeps its id
        // when rebuildData reorders or hides other rows.
        return mDataList.get(position).getCategoryID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the branches below reset the visibility, padding, text size and
        // images that a previous row may have left on the view.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_exam_practice_error, parent, false);

        final Category bean = (Category) getItem(position);
        Category prev = (Category) getItem(position - 1);
        Category next = (Category) getItem(position + 1);

        // 上下对齐线
        View upper_line = convertView.findViewById(R.id.upper_line);
        View lower_line = convertView.findViewById(R.id.lower_line);
        // 圆角
        View corners = convertView.findViewById(R.id.view_corners);
        // 下分隔线
        View line = convertView.findViewById(R.id.line);
        View content = convertView.findViewById(R.id.content);
        View bottom = convertView.findViewById(R.id.bottom);
        View bottom_line = convertView.findViewById(R.id.bottom_line);

        TextView tv_title = (TextView) convertView.findViewById(R.id.textview_title);
        TextView tv_text = (TextView) convertView.findViewById(R.id.text);
        // The label is the name followed by the practice count in parentheses, with a null count
        // shown as 0; for example name "Math" with count 5 gives "Math(5)".
        String category = bean.getCategoryName() + "(" + (bean.getPracticeCount() != null ? bean.getPracticeCount() : 0) + ")";
        Spannable sp = new SpannableString(category);
        // lastIndexOf keeps the colour on the count even if the name itself contains "(": for
        // "Math(5)" the span runs from index 4 to 7, covering "(5)".
        int index = category.lastIndexOf("(");
        sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_text_dark)), index, category.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_text.setText(sp);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final ImageView enter = (ImageView) convertView.findViewById(R.id.enter);
        // NOTE: Set corresponding action resource.
        enter.setImageResource(mActionResId);
        /** 展开状态 */
        boolean expanded = mExpandedList.get(bean.getCategoryID());

        // The divider is hidden under the last row; the level branches below can hide it as well
        // where the level changes between this row and the next.
        if (position == mDataList.size() - 1) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // A null level is drawn as a level-1 row.
        int level = 1;
        if (bean.getLevel() != null) {
            level = bean.getLevel();
        }
        // Level 1 uses the item background with no indent; level 2 and deeper use the color_f4f4f4
        // background with a 17dp left indent, and the text size shrinks from 16 to 15 to 13.
        switch (level) {
            case 1:
                content.setBackgroundResource(R.drawable.item_background);
                content.setPadding(0, 0, 0, 0);
                corners.setVisibility(View.GONE);
                // 如果当前为level-1，下一个列表项为level-2，隐藏分割线
                if (position < mDataList.size() - 1 && mDataList.get(position + 1).getLevel() == 2) {
                    line.setVisibility(View.INVISIBLE);
                }
                // NOTE: set text size
                tv_text.setTextSize(16);
                // Pressed icon while expanded, the _normal icon when getIsHaveChilds() is "0",
                // otherwise the plain leaf1 icon.
                if (expanded) {
                    icon.setImageResource(R.drawable.img_practice_leaf1_press);
                } else if ("0".equals(bean.getIsHaveChilds())) {
                    icon.setImageResource(R.drawable.img_practice_leaf1_normal);
                } else {
                    icon.setImageResource(R.drawable.img_practice_leaf1);
                }
                upper_line.setVisibility(View.INVISIBLE);
                lower_line.setVisibility(View.INVISIBLE);
                break;
            case 2:
                corners.setVisibility(View.VISIBLE);
                content.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f4f4));
                content.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
                if (position < mDataList.size() - 1 && mDataList.get(position + 1).getLevel() == 1) {
                    line.setVisibility(View.INVISIBLE);
                }
                // 如果上一个列表项不是level-1，左上圆角不显示
                if (position <= 0 || mDataList.get(position - 1).getLevel() == 1) {
                    corners.setVisibility(View.VISIBLE);
                } else {
                    corners.setVisibility(View.INVISIBLE);
                }
                // NOTE: set text size
                tv_text.setTextSize(15);
                if (expanded) {
                    icon.setImageResource(R.drawable.img_practice_leaf2_press);
                } else if ("0".equals(bean.getIsHaveChilds())) {
                    icon.setImageResource(R.drawable.img_practice_leaf3);
                } else {
                    icon.setImageResource(R.drawable.img_practice_leaf2);
                }
                // 当前列表项下面对齐线始终显示
                if (next != null && next.getLevel() != 1) {
                    lower_line.setVisibility(View.VISIBLE);
                } else {
                    lower_line.setVisibility(View.VISIBLE);
                }
                // 当前列表项上面对齐线始终显示
                if (prev != null && prev.getLevel() != 1) {
                    upper_line.setVisibility(View.VISIBLE);
                } else {
                    upper_line.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // 如果当前为level-3/level-4...且下一个列表项为level-1，隐藏分割线
                if (position < mDataList.size() - 1 && mDataList.get(position + 1).getLevel() == 1) {
                    line.setVisibility(View.INVISIBLE);
                }
                corners.setVisibility(View.GONE);
                content.setBackgroundColor(mContext.getResources().getColor(R.color.color_f4f4f4));
                content.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
                // NOTE: set text size
                tv_text.setTextSize(13);
                // 当前列表项下面对齐线始终显示
                if (next != null && next.getLevel() != 1) {
                    icon.setImageResource(R.drawable.img_practice_leaf3);
                    lower_line.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageResource(R.drawable.img_practice_leaf3);
                    lower_line.setVisibility(View.VISIBLE);
                }
                // 如果上一个列表项为level-1，当前列表项墙体上面对齐线断开
                if (prev != null && prev.getLevel() != 1) {
                    upper_line.setVisibility(View.VISIBLE);
                } else {
                    upper_line.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // NOTE: 展开子列表项
        if (expanded && !(mLoadedList.get(bean.getCategoryID()))) {
            if (level == 1) {
                bottom.setPadding(0, 0, 0, 0);
            } else if (level == 2) {
                bottom.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
            } else if (level == 3) {
                bottom.setPadding(DensityUtil.dip2px(mContext, 17), 0, 0, 0);
            }
            bottom.setVisibility(View.VISIBLE);
            // The bottom line shows only for rows below level 1 that are followed by a row that is
            // not level 1.
            if (level == 1) {
                bottom_line.setVisibility(View.GONE);
            } else if (next != null && next.getLevel() != 1) {
                bottom_line.setVisibility(View.VISIBLE);
            } else {
                bottom_line.setVisibility(View.GONE);
            }
        } else {
            bottom.setVisibility(View.GONE);
        }

        // The listener captures this row's bean, so a recycled view's button reports the category
        // currently bound to it.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.startExam(bean.getCategoryID(), bean.getCategoryName());
                }
            }
        });

        return convertView;
    }

    // NOTE: Set has stable ids.
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 刷新资源列表
     * @param list
     */
    public void setData(ArrayList<Category> list) {
        // Expansion and loaded flags are reset together with the data, so state for ids from the
        // previous set does not carry over. With nothing expanded, rebuildData then shows only the
        // level-1 items.
        mRawDataList.clear();
        mLoadedList.clear();
        mExpandedList.clear();
        mRawDataList.addAll(list);
        rebuildData();
        // NOTE: notify data set changed.
        notifyDataSetChanged();
    }

    /**
     * 清空资源列表
     */
    public void clear() {
        // Empties both lists and both state maps without calling notifyDataSetChanged.
        mRawDataList.clear();
        mDataList.clear();
        mExpandedList.clear();
        mLoadedList.clear();
    }

    /**
     * Empties both lists but keeps the expansion state, and clears only this id's loaded flag so
     * that appendChildren will accept children for it again.
     */
    public void clear(int categoryId) {
        mRawDataList.clear();
        mDataList.clear();
        if (mLoadedList.get(categoryId)) {
            mLoadedList.put(categoryId, false);
        }
    }

    /**
     * 添加子类列表项
     * @param list
     */
    public void appendChildren(int categoryId, List<Category> list) {
        // A null list is ignored without marking the id. An id already loaded is also ignored, so
        // children are appended at most once per id until clear(categoryId) or setData resets the
        // flag.
        if (list == null || mLoadedList.get(categoryId))
            return;
        // The flag is set before the empty check, so an empty reply still counts as loaded and
        // hides the row's bottom area.
        mLoadedList.put(categoryId, true);
        if (list.isEmpty())
            return;
        // Children go right after their parent in the raw list; if the parent id is not found,
        // index stays 0 and they go at the front. For example, raw [A(1), B(2)] with children c1
        // and c2 of id 1 becomes [A, c1, c2, B].
        int index = 0;
        int count = mRawDataList.size();
        for (int i = 0; i < count; i++) {
            Category item = mRawDataList.get(i);
            if (item.getCategoryID() == categoryId) {
                index = i + 1;
                break;
            }
        }
        mRawDataList.addAll(index, list);
        // The new children become visible only if their parent id is already expanded.
        rebuildData();
    }

    /**
     * 展开该id的列表项
     * @param categoryId
     */
    public void expand(int categoryId) {
        // Rebuilds only when the state actually changes; collapse below follows the same rule.
        if (!mExpandedList.get(categoryId)) {
            mExpandedList.put(categoryId, true);
            rebuildData();
        }
    }

    /**
     * 折叠该id列表项
     * @param categoryId
     */
    public void collapse(int categoryId) {
        if (mExpandedList.get(categoryId)) {
            mExpandedList.put(categoryId, false);
            rebuildData();
        }
    }

    /**
     * 反转该id列表项的展开/折叠
     * @param categoryId
     */
    public void toggle(int categoryId) {
        // Unlike expand and collapse, this rebuilds on every call.
        boolean expand = mExpandedList.get(categoryId);
        mExpandedList.put(categoryId, !expand);
        rebuildData();
    }

    /**
     * 构建列表数据，同时刷新视图
     */
    private void rebuildData() {
        // mDataList is created on the first call, from the constructor, and cleared in place on
        // every later call.
        if (mDataList == null) {
            mDataList = new ArrayList<Category>();
        } else {
            mDataList.clear();
        }
        // Raw order is kept. A level-1 item is always shown, a deeper item only when its parent id
        // is expanded, and an item with a null level never. For example, after expand(1), raw
        // [A(1), c1(parent 1), d(parent c1)] shows A and c1, and d stays hidden until c1 is
        // expanded.
        for (Category item : mRawDataList) {
            int parentId = item.getParentID();
            if (item.getLevel() != null && (item.getLevel() == 1 || mExpandedList.get(parentId))) {
                if (!mDataList.contains(item))
                    mDataList.add(item);
            } else if (item.getLevel() != null) {
                // A hidden item whose own id is still expanded is collapsed, so hiding a parent
                // also resets its descendants. collapse re-enters rebuildData, which clears and
                // refills mDataList while this loop is still running; the contains check stops the
                // outer loop from adding those items a second time.
                if (!mExpandedList.get(parentId)) {
                    collapse(item.getCategoryID());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Update action's res id to replace "practice" & "re-practice".
     * @param resId
     */
    public void updateAction(int resId) {
        // Changes the image on every row's enter button at once; getView applies it on the redraw
        // this triggers.
        mActionResId = resId;
        notifyDataSetChanged();
    }

    public interface Callback {
        void startExam(int categoryId, String categoryName);
    }
}
