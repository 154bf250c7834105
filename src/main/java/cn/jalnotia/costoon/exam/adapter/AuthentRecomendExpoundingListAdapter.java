package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalnotia.bean.ExamPaper;
import cn.jalnotia.guokao.R;

/**
 * Rows of the essay (申论) papers: name and time limit.
 */
public class AuthentRecomendExpoundingListAdapter extends ExamListAdapter<ExamPaper> {

	public AuthentRecomendExpoundingListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ad header, given new layout params when its ads arrive, may come back as a recycled row.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.item_exam_authent_expounding, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_authent_title);
			holder.textInfo = (TextView) convertView.findViewById(R.id.text_authent_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamPaper paper = getItem(position);
		holder.textTitle.setText(paper.getDisplayName());
		holder.textInfo.setText("限时" + paper.getTotalTime() + "分钟");
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;
		TextView textInfo;
	}
}
