/*
 * Loads four kinds of exam data for an AuthentRecommendView: two lists by category and type, one
 * expounding detail by paper id, and a raw start-exam response. Each method builds its own
 * anonymous Request and wires onPreExecute, onPostExecute and onError to a matching trio of view
 * methods for progress, data and failure. It then sets POST, the endpoint URL and a parameter map,
 * and executes. Every callback checks getView() for null first, so a result that arrives with no
 * view is not delivered. The methods keep no shared fields, so none depends on another having run.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.exam.entity.ExamSL;
import cn.jalnotia.costoon.exam.presenter.AuthentRecommendPresenter;
import cn.jalnotia.costoon.exam.view.AuthentRecommendView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.impl.AuthentRecommendPresenterImpl
 */
public class AuthentRecommendPresenterImpl extends AbsViewPresenter<AuthentRecommendView> implements AuthentRecommendPresenter{
	public AuthentRecommendPresenterImpl(AuthentRecommendView view) {
		super(view);
	}
	@Override
	public void loadExpoundingLists(int categoryId,int type) {
		// The two list loaders differ in element type (ExamSL versus ExamSpecial), in endpoint and
		// in the view methods they call. Both pass categoryId and type through unchanged under
		// those same keys.
		final Request<List<ExamSL>> request = new Request<List<ExamSL>>(new TypeToken<List<ExamSL>>(){}.getType()) {

			@Override
			protected void onPreExecute() {
				if(getView()!=null){
					getView().showExpoundingListProgress();
				}
			}

			@Override
			protected void onPostExecute(List<ExamSL> result) {
				if(getView()!=null){
					getView().addExpoundingLists(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView()!=null){
					getView().showExpoundingListsFailMsg(error);
				}
			}
		};
		String url=UrlHelper.getApiUrl("api20/examPaper/getSLExamInfoByCategoryId");
		Map<String, Object> params= new HashMap<String, Object>();
		params.put("categoryId",categoryId);
		params.put("type",type);
		request.setRequest(Request.Method.POST,url,params);
		request.execute();
	}
	@Override
	public void loadExamineLists(int categoryId,int type) {
		final Request<List<ExamSpecial>> request = new Request<List<ExamSpecial>>(new TypeToken<List<ExamSpecial>>(){}.getType()) {

			@Override
			protected void onPreExecute() {
				if(getView()!=null){
					getView().showExamineListProgress();
				}
			}

			@Override
			protected void onPostExecute(List<ExamSpecial> result) {
				if(getView()!=null){
					getView().addExamineLists(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView()!=null){
					getView().showExamineListsFailMsg(error);
				}
			}
		};

		String url=UrlHelper.getApiUrl("api20/examSpecial/getHotExamInfoByCategoryId");
		Map<String, Object> params = new HashMap<>();
		params.put("categoryId",categoryId);
		params.put("type",type);

		request.setRequest(Request.Method.POST, url, params);
		request.execute();

	}
	@Override
	public void doExpounding(int examPaperId) {
		// The result type here is the plain class ExpoundingData.class, since the response is read
		// as a single object rather than a generic list.
		final Request<ExpoundingData> request = new Request<ExpoundingData>(ExpoundingData.class){
			@Override
			protected void onPreExecute() {
				if(getView()!=null){
					getView().showExpoundingDataProgress();
				}
			}
			@Override
			protected void onPostExecute(ExpoundingData result) {
				if(getView()!=null){
					getView().showExpoundingData(result);
				}
			}
			@Override
			protected void onError(String error) {
				if(getView()!=null){
					getView().showExpoundingDataFailMsg(error);
				}
			}
		};
		String url=UrlHelper.getApiUrl("api20/sl/getAuthenticDetail");
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("examPaperId",examPaperId);
		// source is always sent as 1, whatever the argument is.
		params.put("source",1);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

	@Override
	public void doExamine(int PaperID, int type) {
		// Built as a StringRequest with String.class, so onPostExecute receives a String rather
		// than a parsed bean.
		final Request<String> request = new StringRequest(String.class){

			@Override
			protected void onPreExecute() {
				if(getView()!=null){
					getView().showExamineDataProgress();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(getView()!=null){

					// type is captured from the method parameter, so the view gets back the same
					// value that was posted as IsContinue, for example 1 with a response requested
					// using 1.
					getView().showExamineData(result,type);
				}
			}
			@Override
			protected void onError(String error) {
				if(getView()!=null){
					getView().showExamineDataFailMsg(error);
				}
			}
		};
		String url=UrlHelper.getApiUrl("api20/examSpecial/startExam");
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("PaperID",PaperID);
		// The second argument goes out under the key IsContinue, which the interface describes as
		// whether to continue answering.
		params.put("IsContinue",type);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
}
