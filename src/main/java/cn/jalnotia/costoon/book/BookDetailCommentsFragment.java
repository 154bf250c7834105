/*
 * Book detail panel built from a BookInfo passed in its arguments: it shows the description, a
 * link to the chapter list and up to six tag labels. newInstance serializes the BookInfo into the
 * bundle and onCreate reads it back. onViewCreated then uses it without a null check, so the
 * fragment needs those arguments. A description longer than three lines starts collapsed, with a
 * toggle that switches it between collapsed and full.
 */
package cn.jalnotia.costoon.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.guokao.R;

public class BookDetailCommentsFragment extends Fragment {

    private static final String BOOKINFO="bookinfo";
    Context context;

    private ImageView mImgShowAll;
    private TextView mtxtDescription;
    private TextView[] mtxtTag=new TextView[6];
    private TextView mBtnContent;
    /**
     * True while the description is cut to three lines; set after layout and flipped by each
     * toggle click.
     */
    private boolean flag=false;

    /**
     * Tag words from the book, kept as a field so each tag's click listener can read its word
     * later.
     */
    private String[] tags;

   private BookInfo mBookinfo;

    public BookDetailCommentsFragment() {
        // Required empty public constructor
    }



    public static BookDetailCommentsFragment newInstance(BookInfo bookinfo) {
       BookDetailCommentsFragment fragment = new BookDetailCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BOOKINFO, bookinfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
           mBookinfo = (BookInfo) getArguments().getSerializable(BOOKINFO);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_detail_comments_new, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        mImgShowAll=(ImageView)view.findViewById(R.id.imageview_showall);
        mBtnContent=(TextView)view.findViewById(R.id.text_content);
        mBtnContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mtxtDescription=(TextView)view.findViewById(R.id.textview_description);

        mBtnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chapter list for this book, passing its id under the extra key BookID.
                Intent intent=new Intent(getActivity(),ContentListActivity.class);
                if(String.valueOf(mBookinfo.getBookID())!=null) {
                    intent.putExtra("BookID", mBookinfo.getBookID());
                    Bundle bundle=new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);


                }
                else{
                    Toast.makeText(getActivity(), "获取章节内容失败。。。。。。。", Toast.LENGTH_SHORT).show();
                }


            }
        });

        mImgShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // flag true means collapsed, so this click expands the text with no line limit, no
                // ellipsis and the img_swallow icon; otherwise it collapses back to three
                // ellipsized lines with img_open.
                if(flag==true)
                {
                    flag=false;
                    mtxtDescription.setMaxLines(Integer.MAX_VALUE);
                    mtxtDescription.setEllipsize(null);
                    mImgShowAll.setImageResource(R.drawable.img_swallow);
                }
                else
                {
                    flag=true;
                    mtxtDescription.setMaxLines(3);
                    mtxtDescription.setEllipsize(TextUtils.TruncateAt.END);
                    mImgShowAll.setImageResource(R.drawable.img_open);
                }
            }
        });

        // A null description shows as empty text, so the post below finds no more than three lines
        // and hides the toggle.
        mtxtDescription.setText(mBookinfo.getDescription()!=null?mBookinfo.getDescription():"");

        // Posted so the line count is read after layout, since getLineCount is 0 before the text
        // is laid out. More than three lines collapses the text and shows the toggle. Otherwise the
        // full text shows and the toggle is hidden.
        mtxtDescription.post(new Runnable() {
            @Override
            public void run() {
                // Collapsing happens only above three lines; exactly three lines show in full with
                // no toggle.
                if(mtxtDescription.getLineCount()>3)
                {   mtxtDescription.setMaxLines(3);
                    mtxtDescription.setEllipsize(TextUtils.TruncateAt.END);
                    mImgShowAll.setVisibility(View.VISIBLE);
                    flag = true;
                }
                else {
                    mtxtDescription.setMaxLines(Integer.MAX_VALUE);
                    mImgShowAll.setVisibility(View.GONE);
                    flag=false;

                }
            }
        });
        if(mBookinfo.getTags()!=null) {
            // Splits on runs of whitespace, e.g. "exam  law\tbook" gives three tags; leading
            // whitespace yields an empty first tag.
            tags = mBookinfo.getTags().split("\\s+");

            int[] textViewId = new int[]{R.id.textview_tag1, R.id.textview_tag2, R.id.textview_tag3, R.id.textview_tag4, R.id.textview_tag5, R.id.textview_tag6};
            // Fills at most six tag views: eight tags show only the first six, while two tags fill
            // tag1 and tag2 and leave the other four views untouched with no click listener.
            for (int i1 = 0; i1 < (tags.length >= 6 ? 6 : tags.length); i1++) {
                mtxtTag[i1] = (TextView) getView().findViewById(textViewId[i1]);
                if (tags != null && tags.length != 0)
                    mtxtTag[i1].setText(tags[i1]);

                // Copied into a final local so each listener keeps its own index; a click opens
                // BookTagsListActivity with that word under the extra key Tag.
                final int j = i1;
                mtxtTag[i1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BookTagsListActivity.class);
                        intent.putExtra("Tag", tags[j]);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
