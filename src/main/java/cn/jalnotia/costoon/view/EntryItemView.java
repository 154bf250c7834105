/*
 * Builds one section card for the main screen: a header whose icon is picked from the section
 * name, then the section's modules laid out three to a row as clickable labels. Each label's click
 * handler maps the module's resource type to an activity and its extras and starts it from the
 * stored context. setData rebuilds the rows from scratch on every call, so the same view can be
 * bound to another Section.
 */
package cn.jalnotia.costoon.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalnotia.costoon.book.BookTagsListActivity;
import cn.jalnotia.costoon.exam.ExamAuthentServantActivity;
import cn.jalnotia.costoon.exam.ExamMockServantActivity;
import cn.jalnotia.costoon.exam.ExamPracticeActivity;
import cn.jalnotia.costoon.exam.PracticeErrorActivity;
import cn.jalnotia.costoon.exam.PracticeFavoritesActivity;
import cn.jalnotia.costoon.high.HighExamsMainActivity;
import cn.jalnotia.costoon.main.entry.Module;
import cn.jalnotia.costoon.main.entry.Section;
import cn.jalnotia.costoon.mydatabase.BookDatabaseListActivity;
import cn.jalnotia.costoon.mydatabase.MulitVideoDatabaseListActivity;
import cn.jalnotia.costoon.video.MulitVideoTagsListActivity;
import cn.jalnotia.guokao.R;

public class EntryItemView extends LinearLayout {	 
    private Context mContext;
    private static final String TAG = "TestView";
    ImageView imgTitle;
    TextView textTitle; 
    LinearLayout linearList;

    private static final int TEACHING_MATERIAL=0;
    private static final int NOTES=1;

    public EntryItemView(Context context) {
    	 super(context);
    	 mContext = context;
    	 // Inflated with attachToRoot true so init can find the children on this view; init must
    	 // come after this call.
    	 LayoutInflater.from(context).inflate(R.layout.entry_list_item, this,true);
    	 	init();
    }
    private void init(){
        imgTitle= (ImageView) findViewById(R.id.img_title);
        textTitle=(TextView) findViewById(R.id.text_title);
        linearList = (LinearLayout)findViewById(R.id.entry_list);
    }
    @Override
    protected void onFinishInflate() {
         super.onFinishInflate();
    }
    public void setData(final Section result){
    	textTitle.setText(result.getSectionName());
    	// Only an exact name match picks an icon; any other name leaves the layout's image
    	// unchanged.
    	if (result.getSectionName().equals("题库")) {
			imgTitle.setImageResource(R.drawable.img_question);
		}
		else if (result.getSectionName().equals("图书")) {
			imgTitle.setImageResource(R.drawable.img_book);
		} else if (result.getSectionName().equals("课程")) {
			imgTitle.setImageResource(R.drawable.img_video);
		}
    	// Drops rows from an earlier setData call so they are not appended twice.
    	linearList.removeAllViews();
    	int size = result.getModules().size();
    	View[] view_titles;
		int views_num = 3;
		// Ceiling division: 7 modules give (7+2)/3 = 3 rows; 0 modules give 0 rows and an empty
		// list.
		int row_num = (size + views_num - 1) / views_num;
		view_titles = new View[row_num];
		int[] text = { R.id.item1, R.id.item2, R.id.item3 };
		for (int i = 0; i < row_num; i++) {
			// Inflated against this for its layout params but not attached; it is added to
			// linearList below.
			view_titles[i] = LayoutInflater.from(mContext)
			.inflate(R.layout.entry_item, this, false);
			for (int j = 0; j < views_num; j++) {
				TextView textview = (TextView) view_titles[i]
						.findViewById(text[j]);
				
				
				// Cells past the last module keep the layout's text and get no click listener,
				// e.g. with 7 modules the last row fills only item1.
				if (i * views_num + j < size) {
							
					textview.setText(((Module) result.getModules().get(i * views_num + j)).getModuleName());
					
					// Taken per cell so each listener opens its own module.
					final Module config = (Module) result.getModules().get(i * views_num + j);
					textview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int info = config.getSubjectId();
							Intent intent = new Intent();
							// Types 1, 2, 3, 5 and 6 open exam screens with isExpounding false,
							// while 7, 8 and 9 reuse the activities of 1, 2 and 3 with it true;
							// all pass the subject id as category2.
							switch (config.getResourceType()) {
								case 1:
									intent.setClass(mContext, ExamAuthentServantActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", false);
									break;
								case 2:
									intent.setClass(mContext, ExamMockServantActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", false);
									break;
								case 3:
									intent.setClass(mContext, ExamPracticeActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", false);
									break;
								case 4:
									intent.setClass(mContext, HighExamsMainActivity.class);
									intent.putExtra(mContext.getString(R.string.key_course_id), info);
									break;
								case 5:
									intent.setClass(mContext, PracticeErrorActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", false);
									break;
								case 6:
									intent.setClass(mContext, PracticeFavoritesActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", false);
									break;
								case 7:
									intent.setClass(mContext, ExamAuthentServantActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", true);
									break;
								case 8:
									intent.setClass(mContext, ExamMockServantActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", true);
									break;
								case 9:
									intent.setClass(mContext, ExamPracticeActivity.class);
									intent.putExtra("category2", info);
									intent.putExtra("isExpounding", true);
									break;
								// 10 to 13 open the book list: 10 and 11 by subject id with type
								// 1, differing only in bookType; 12 by knowledge id with type 0;
								// 13 by program id with no type extra.
								case 10:
									intent.setClass(mContext, BookDatabaseListActivity.class);
									intent.putExtra("category", info);
									intent.putExtra("type", 1);
									intent.putExtra("bookType", 0);
									break;
								case 11:
									intent.setClass(mContext, BookDatabaseListActivity.class);
									intent.putExtra("category", info);
									intent.putExtra("type", 1);
									intent.putExtra("bookType", 1);
									break;
								case 12:
									intent.setClass(mContext, BookDatabaseListActivity.class);
									intent.putExtra("category", config.getKnowledgeId());
									intent.putExtra("type", 0);
									intent.putExtra("bookType", 0);
									break;
								case 13:
									intent.setClass(mContext, BookDatabaseListActivity.class);
									intent.putExtra("category", config.getProgramId());
									intent.putExtra("bookType", 0);
									break;
								// 14 and 18 open tag lists keyed by the module's tag.
								case 14:
									intent.setClass(mContext, BookTagsListActivity.class);
									intent.putExtra("Tag", config.getTag());
								    break;
								// 15, 16 and 17 follow 10, 12 and 13 for the video list, without
								// bookType.
								case 15:
									intent.setClass(mContext, MulitVideoDatabaseListActivity.class);
									intent.putExtra("category", info);
									intent.putExtra("type", 1);
									break;
								case 16:
									intent.setClass(mContext, MulitVideoDatabaseListActivity.class);
									intent.putExtra("category", config.getKnowledgeId());
									intent.putExtra("type", 0);
									break;
									
								case 17:
									intent.setClass(mContext, MulitVideoDatabaseListActivity.class);
									intent.putExtra("category", config.getProgramId());
									break;
								case 18:
									intent.setClass(mContext, MulitVideoTagsListActivity.class);
									intent.putExtra("Tag", config.getTag());
									break;
								// An unknown type has no target class, so nothing is opened.
								default:
									return;
							}
							// Every launched screen also gets the module name under the
							// course-name key.
							intent.putExtra(mContext.getString(R.string.key_course_name), config.getModuleName());
							mContext.startActivity(intent);
						}
					});
				}

			}
			// The last row hides its divider line.
			if (i == row_num-1) {
				view_titles[i].findViewById(R.id.view_line).setVisibility(View.GONE);
			}
			linearList.addView(view_titles[i]);
		}
    }
    

}
