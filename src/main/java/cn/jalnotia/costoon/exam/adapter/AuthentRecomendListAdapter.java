package cn.jalnotia.costoon.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.guokao.R;

/**
 * Rows of the recommended papers: name, question count, time limit, people taking part and the
 * user's state of the paper (Status null never started, 0 suspended, 1 done).
 */
public class AuthentRecomendListAdapter extends ExamListAdapter<ExamSpecial> {

	public AuthentRecomendListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ad header, given new layout params when its ads arrive, may come back as a recycled row.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.item_exam_authent_recommend, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_authent_title);
			holder.textInfo = (TextView) convertView.findViewById(R.id.text_authent_info);
			holder.textStatus = (TextView) convertView.findViewById(R.id.text_authent_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExamSpecial paper = getItem(position);
		holder.textTitle.setText(paper.getDisplayName());
		StringBuilder info = new StringBuilder();
		if (paper.getTotalNum() != null) {
			info.append("共").append(paper.getTotalNum()).append("题  ");
		}
		if (paper.getTotalTime() != null) {
			info.append("限时").append(paper.getTotalTime()).append("分钟  ");
		}
		if (paper.getPeopleCount() != null) {
			info.append(paper.getPeopleCount()).append("人参加");
		}
		holder.textInfo.setText(info.toString().trim());
		Integer status = paper.getStatus();
		if (status == null || status < 0) {
			holder.textStatus.setText("开始考试");
		} else if (status == 0) {
			holder.textStatus.setText("继续考试");
		} else {
			holder.textStatus.setText("已完成");
		}
		return convertView;
	}

	class ViewHolder {
		TextView textTitle;
		TextView textInfo;
		TextView textStatus;
	}
}
