/*
 * Builds a full-width, focusable popup that edits the filter for one of three lists, chosen by the
 * type argument: homework notes (1), small videos (2) or review (3). The constructor copies the
 * caller's filter map, inflates only that type's layout, restores the earlier choices from the map
 * and routes subject-grid taps to onItemClick and all other taps to onClick. Each tap writes its
 * choice into the copied map under fixed keys, so the map holds the current choices when the
 * caller's confirm listener reads it through getValues. For small videos, choosing a subject
 * fetches first-level knowledge points, and committing each level fetches the next; the replies
 * fill three wheels through setKnowledgeData. Fields that belong to the other two types stay null,
 * and each handler case is only reached from a view of the inflated layout.
 */
package com.braravik.LearningCenter.studyTask.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Widgets.KnowledgeTextAdapter;
import com.braravik.LearningCenter.Widgets.OnWheelChangedListener;
import com.braravik.LearningCenter.Widgets.OnWheelScrollListener;
import com.braravik.LearningCenter.Widgets.WheelView;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.studyRecord.data.ReviewSubjectSource;
import com.braravik.LearningCenter.studyRecord.view.ReviewSubjectItemAdapter;
import com.braravik.LearningCenter.studyTask.data.KnowledgePoint;
import com.braravik.LearningCenter.studyTask.data.SVSubjectSource;
import com.braravik.LearningCenter.studyTask.data.StudyTaskManager;
import com.braravik.LearningCenter.studyTask.data.SubjectSource;
import com.braravik.LearningCenter.studyTask.view.SubjectItemAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the element type of the subject list. The code casts each element to SubjectSource,
 * SVSubjectSource or ReviewSubjectSource according to the constructor's type, so the list passed
 * in must hold the class that matches that type.
 */
public class PopupWindowFilter<T> extends PopupWindow implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Working copy of the caller's filter map. Every handler edits it in place, and getValues
	 * hands out this same map, so the caller's own map is never changed.
	 */
	private Map<String, String> values;
	private Context ctx;
	private View mSeletorContainer;
	/**
	 * One flag per subject source for the homework grid, indexed like subjectSources. After a grid
	 * tap or a reset exactly one entry is true; after construction a stored id that matches no
	 * subject leaves all entries false.
	 */
	private boolean[] itemHWSelect;
	private TextView tvHWStatusUnfinished;
	private TextView tvHWStatusFinished;
	private TextView tvHWStatusAll;
	private SubjectItemAdapter subjectItemAdapter;
	/**
	 * The caller's list, used by index: a tapped grid position is looked up here, which works
	 * because the grid adapter is built from this same list.
	 */
	private List<T> subjectSources;
	//小视频
	private List<KnowledgePoint> firstKnowledgeList;
    private List<KnowledgePoint> secondKnowledgeList;
    private List<KnowledgePoint> thirdKnowledgeList;
    /**
     * The list most recently passed to setKnowledgeData, whatever its level. getKnowledgeItem
     * searches only this list, so it is replaced before each search there.
     */
    private List<KnowledgePoint> knowLedgeList = new ArrayList<>();
    private TextView firstKnowledgeChoose;
    private TextView secondKnowledgeChoose;
    private TextView thirdKnowledgeChoose;
	/**
	 * Selection flags for the small-video subject grid, kept in the same way as itemHWSelect.
	 */
	private boolean[] itemSVSelect;
	private TextView tvSVStatusUnfinished;
	private TextView tvSVStatusFinished;
	private TextView tvSVStatusAll;
	private WheelView wvFirst;
    private WheelView wvSecond;
    private WheelView wvThird;
	private KnowledgeTextAdapter firstKnowledgeTextAdapter;
	private KnowledgeTextAdapter secondKnowledgeTextAdapter;
    private KnowledgeTextAdapter thirdKnowledgeTextAdapter;
    /**
     * Largest and smallest item text sizes handed to each KnowledgeTextAdapter; setTextviewSize
     * applies the same two sizes as literal values.
     */
    private int maxsize = 20;
    private int minsize = 14;
    /**
     * Name under each wheel's centre. Its listeners update it, setKnowledgeData seeds it with item
     * 0, and onClick commits it when the matching label is tapped while the wheel is open. A fetch
     * that returns no points sets it to null.
     */
    private String strFirst = "";
    private String strSecond = "";
    private String strThird = "";
    
    //回看
    private SimpleDateFormat dateFormat;
    /**
     * Today in yyyy-MM-dd form, taken once when the popup is built. The quick ranges use it as
     * their end date and parse it back by position: characters 0 to 4 are the year, 5 to 7 the
     * month, and 8 onward the day.
     */
    private String curFormatDate;
    /**
     * Selection flags for the review subject grid, kept in the same way as itemHWSelect.
     */
    private boolean[] itemRVSelect;
    
    private TextView tvReviewHighLevel;
    private LinearLayout llSelectorHighLevel;
    private LinearLayout llSelectorTime;
    private TextView tvStartPicker;
    private TextView tvEndPicker;
    private View line;
    private DatePicker datePickerStart;
    private DatePicker datePickerEnd;
    private TextView tvReviewTimeAll;
    private TextView tvReviewTimeOneMonth;
    private TextView tvReviewTimeThreeMonth;
    /**
     * Start of the one-month range. It is filled in the constructor and recomputed by the
     * one-month tap; the reset and the mode toggle put it into the map without recomputing it.
     */
    private String newFormatOneDate;
    /**
     * Start of the three-month range; only the three-month tap sets it.
     */
    private String newFormatThreeDate;
    private ReviewSubjectItemAdapter reviewSubjectItemAdapter;
    /**
     * Set by the start picker in "year-M-d" form; null until that picker has been used, and
     * again after a reset.
     */
    private String startTime;

	/**
	 * @param context
	 * @param type:1:作业笔记
	 *            2:小视频
	 *            3:回看
	 * @param filterValues
	 * @param dataSource
	 * @param viewClick
	 */
	public PopupWindowFilter(Activity context, int type,
			Map<String, String> filterValues, List<T> dataSource,
			View.OnClickListener viewClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subjectSources = dataSource;
		ctx = context;
		// The map is copied, not kept, so taps edit only this popup's map until the caller reads
		// it back.
		values = new HashMap<String, String>();
		values.putAll(filterValues);
		if (type == 1) {// 作业笔记
			String status = values.get("filtHWStatus");
			String filtHWSubjectId = values.get("filtHWSubjectId");
			itemHWSelect = new boolean[subjectSources.size()];

			// A stored subject id selects the entry whose id has the same text, and marks every
			// other entry false. With no stored id, the first entry is selected by default.
			if (filtHWSubjectId != null) {
				for (int i = 0; i < subjectSources.size(); i++) {
					final SubjectSource hwSubject = (SubjectSource) subjectSources.get(i);
					final Integer subjectId = hwSubject.getSubjectId();
					itemHWSelect[i] = String.valueOf(subjectId).equals(
							filtHWSubjectId);
				}
			} else {
				for (int i = 0; i < subjectSources.size(); i++) {
					itemHWSelect[i] = i == 0;
				}
			}

			// The layout is inflated without a parent, so its root layout params are ignored; the
			// popup's width and height are set at the end of the constructor.
			mSeletorContainer = inflater.inflate(
					R.layout.popup_homework_note_selector, null);
			tvHWStatusUnfinished = (TextView) mSeletorContainer
					.findViewById(R.id.tv_homework_note_selector_status_unfinished);
			tvHWStatusUnfinished.setOnClickListener(this);
			tvHWStatusFinished = (TextView) mSeletorContainer
					.findViewById(R.id.tv_homework_note_selector_status_finished);
			tvHWStatusFinished.setOnClickListener(this);
			tvHWStatusAll = (TextView) mSeletorContainer
					.findViewById(R.id.tv_homework_note_selector_status_all);
			tvHWStatusAll.setOnClickListener(this);
			// A stored status of "0" highlights unfinished, any other non-null value highlights
			// finished, and a missing status highlights all. These match the values onClick
			// writes: "0", "1" and null.
			if (status != null) {
				if (status.equals("0")) {
					tvHWStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
					tvHWStatusUnfinished
							.setBackgroundDrawable(ctx
									.getResources()
									.getDrawable(
											R.drawable.bg_screen_selected2x));
				} else {
					tvHWStatusFinished.setTextColor(Color.parseColor("#3498db"));
					tvHWStatusFinished
							.setBackgroundDrawable(ctx.getResources()
									.getDrawable(
											R.drawable.bg_screen_selected2x));
				}
			} else {
				tvHWStatusAll.setTextColor(Color.parseColor("#3498db"));
				tvHWStatusAll.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.bg_screen_selected2x));
			}

			TextView tvSelectorReset = (TextView) mSeletorContainer
					.findViewById(R.id.tv_homework_note_selector_reset);
			tvSelectorReset.setOnClickListener(this);

			TextView tvSelectorConfirm = (TextView) mSeletorContainer
					.findViewById(R.id.tv_homework_note_selector_confirm);
			// Confirm goes to the caller's listener and not to this class, so what happens on
			// confirm is up to the caller, which reads the choices through getValues.
			tvSelectorConfirm.setOnClickListener(viewClick);

			GridView gvHomeWorkNoteSubjects = (GridView) mSeletorContainer
					.findViewById(R.id.gv_homework_note_selector_subject);
			// The grid adapter is given the same list and flag array that onItemClick and reset
			// change before they call notifyDataSetChanged.
			subjectItemAdapter = new SubjectItemAdapter(context, dataSource, itemHWSelect);
			gvHomeWorkNoteSubjects.setAdapter(subjectItemAdapter);
			gvHomeWorkNoteSubjects.setOnItemClickListener(this);
			setContentView(mSeletorContainer);
		}else if (type == 2) {// 小视频
			// These lists start empty and are replaced by setKnowledgeData when a fetch for their
			// level returns.
			firstKnowledgeList = new LinkedList<KnowledgePoint>();
		    secondKnowledgeList = new LinkedList<KnowledgePoint>();
		    thirdKnowledgeList = new LinkedList<KnowledgePoint>();

			mSeletorContainer = inflater.inflate(
					R.layout.popup_small_video_selector, null);
			firstKnowledgeChoose = (TextView) mSeletorContainer.findViewById(R.id.tv_first_knowledge_choose);
			secondKnowledgeChoose = (TextView) mSeletorContainer.findViewById(R.id.tv_second_knowledge_choose);
			thirdKnowledgeChoose = (TextView) mSeletorContainer.findViewById(R.id.tv_third_knowledge_choose);

			// A missing label text falls back to its placeholder. The later checks compare against
			// these exact placeholder strings to tell whether a level was chosen, so the
			// placeholders here, in onItemClick and in reset must stay identical.
			String status = values.get("filtSVStatus");
			String filtSVSubjectId = values.get("filtSVSubjectId");
			String filtFirstKnowLedgeText = values.get("filtFirstKnowLedgeText");
			if(filtFirstKnowLedgeText == null){
				filtFirstKnowLedgeText = "点击选择一级知识点";
			}
			String filtSecondKnowLedgeText = values.get("filtSecondKnowLedgeText");
			if(filtSecondKnowLedgeText == null){
				filtSecondKnowLedgeText = "点击选择二级知识点";
			}
			String filtThirdKnowLedgeText = values.get("filtThirdKnowLedgeText");
			if(filtThirdKnowLedgeText == null){
				filtThirdKnowLedgeText = "点击选择三级知识点";
			}
			String firstKnowledgePointId = values.get("firstKnowledgePointId");
			String secondKnowledgePointId = values.get("secondKnowledgePointId");
			itemSVSelect = new boolean[subjectSources.size()];
			
			// For the stored subject the chain is rebuilt level by level. Its first-level points
			// are fetched, the second-level points are fetched with the stored first id only when
			// a first-level name was stored, and the same holds for the third level. The fetches
			// are sent one after another without waiting, so their replies can arrive in any
			// order.
			if (filtSVSubjectId != null) {
				for (int i = 0; i < subjectSources.size(); i++) {
					final SVSubjectSource svSubject = (SVSubjectSource) subjectSources.get(i);
					final Integer subjectId = svSubject.getSubjectId();
					if (String.valueOf(subjectId).equals(filtSVSubjectId)) {
						itemSVSelect[i] = true;
						Map<String, String> params = new HashMap<String, String>();
						// A subject with a null id sends no fetch, so the first wheel stays empty
						// even though the labels below are enabled.
						if(subjectId!=null){
							params.put("subjectId", String.valueOf(subjectId));
							getFirstKnowledgeSource(params);
						}
						firstKnowledgeChoose.setEnabled(true);
						secondKnowledgeChoose.setEnabled(true);
						thirdKnowledgeChoose.setEnabled(true);
						firstKnowledgeChoose.setText(filtFirstKnowLedgeText);
						secondKnowledgeChoose.setText(filtSecondKnowLedgeText);
						thirdKnowledgeChoose.setText(filtThirdKnowLedgeText);
						// Only the first label gets a click listener here. The second and third
						// labels become tappable only when the level above them holds a stored,
						// non-placeholder choice.
						firstKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
						firstKnowledgeChoose.setOnClickListener(this);
						if(!filtFirstKnowLedgeText.equals("点击选择一级知识点")){
							Map<String, String> params1 = new HashMap<String, String>();
						    params1.put("firstKnowledge", String.valueOf(firstKnowledgePointId));
							getSecondKnowledgeSource(params1);
							secondKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
							secondKnowledgeChoose.setOnClickListener(this);
							secondKnowledgeChoose.setEnabled(true);
							if(!filtSecondKnowLedgeText.equals("点击选择二级知识点")){
								thirdKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
								thirdKnowledgeChoose.setOnClickListener(this);
								Map<String, String> params2 = new HashMap<String, String>();
							    params2.put("secondKnowledge", String.valueOf(secondKnowledgePointId));
								getThirdKnowledgeSource(params2);
								// A stored third-level name means the filter targets a knowledge
								// point, so type "0" is put back. knowledgeOrSubjectId is not set
								// here; it keeps whatever the caller's map held.
								if(!filtThirdKnowLedgeText.equals("点击选择三级知识点")){
									values.put("filtSVType","0");
								}
							}
						}
					}else{
						itemSVSelect[i] = false;
					}
				}
			} else {
				// With no stored subject, the first entry is selected and the knowledge labels
				// keep their layout state, without listeners or fetches.
				for (int i = 0; i < subjectSources.size(); i++) {
					itemSVSelect[i] = i == 0;
				}
			}

			tvSVStatusUnfinished = (TextView) mSeletorContainer
					.findViewById(R.id.tv_small_video_selector_status_unfinished);
			tvSVStatusUnfinished.setOnClickListener(this);
			tvSVStatusFinished = (TextView) mSeletorContainer
					.findViewById(R.id.tv_small_video_selector_status_finished);
			tvSVStatusFinished.setOnClickListener(this);
			tvSVStatusAll = (TextView) mSeletorContainer
					.findViewById(R.id.tv_small_video_selector_status_all);
			tvSVStatusAll.setOnClickListener(this);
			if (status != null) {
				if (status.equals("0")) {
					tvSVStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
					tvSVStatusUnfinished
							.setBackgroundDrawable(ctx
									.getResources()
									.getDrawable(
											R.drawable.bg_screen_selected2x));
				} else {
					tvSVStatusFinished.setTextColor(Color.parseColor("#3498db"));
					tvSVStatusFinished
							.setBackgroundDrawable(ctx.getResources()
									.getDrawable(
											R.drawable.bg_screen_selected2x));
				}
			} else {
				tvSVStatusAll.setTextColor(Color.parseColor("#3498db"));
				tvSVStatusAll.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.bg_screen_selected2x));
			}

			TextView tvSVSelectorReset = (TextView) mSeletorContainer
					.findViewById(R.id.tv_small_video_selector_reset);
			tvSVSelectorReset.setOnClickListener(this);

			TextView tvSVSelectorConfirm = (TextView) mSeletorContainer
					.findViewById(R.id.tv_small_video_selector_confirm);
			tvSVSelectorConfirm.setOnClickListener(viewClick);

			//一级知识点
			wvFirst = (WheelView) mSeletorContainer.findViewById(R.id.wv_first_knowledge_picker);
			// Each wheel shows five rows at a time.
			wvFirst.setVisibleItems(5);
			// The change listener and the scroll-finished listener both record the centred name
			// and enlarge it; the first fires on each item change during a scroll, the second once
			// the wheel settles. Both read firstKnowledgeTextAdapter at call time, and
			// setKnowledgeData replaces that adapter after each first-level fetch.
			wvFirst.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	            	String currentText = (String)firstKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
	            	strFirst = currentText;
	            	setTextviewSize(currentText, firstKnowledgeTextAdapter);
	            }
	        });

			wvFirst.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
                  String currentText = (String)firstKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
                  strFirst = currentText;
	              setTextviewSize(currentText, firstKnowledgeTextAdapter);
	            }
	        });
			//二级知识点
			wvSecond = (WheelView) mSeletorContainer.findViewById(R.id.wv_second_knowledge_picker);
			wvSecond.setVisibleItems(5);
			// Same pair of listeners as the first wheel, feeding strSecond from the second-level
			// adapter.
			wvSecond.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	            	String currentText = (String)secondKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
	            	strSecond = currentText;
	            	setTextviewSize(currentText, secondKnowledgeTextAdapter);
	            }
	        });
			wvSecond.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
	            	String currentText = (String)secondKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
	            	strSecond = currentText;
	            	setTextviewSize(currentText, secondKnowledgeTextAdapter);
	            }
	        });
			//三级知识点
			wvThird = (WheelView) mSeletorContainer.findViewById(R.id.wv_third_knowledge_picker);
			wvThird.setVisibleItems(5);
			// Same pair of listeners again, feeding strThird from the third-level adapter.
			wvThird.addChangingListener(new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	            	String currentText = (String)thirdKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
	            	strThird = currentText;
	            	setTextviewSize(currentText, thirdKnowledgeTextAdapter);
	            }
	        });
			wvThird.addScrollingListener(new OnWheelScrollListener() {
	            public void onScrollingStarted(WheelView wheel) {
	            }
	            public void onScrollingFinished(WheelView wheel) {
	            	String currentText = (String)thirdKnowledgeTextAdapter.getItemText(wheel.getCurrentItem());
	            	strThird = currentText;
	            	setTextviewSize(currentText, thirdKnowledgeTextAdapter);
	            }
	        });
			
			GridView gvSmallVideoSubjects = (GridView) mSeletorContainer
					.findViewById(R.id.gv_small_video_selector_subject);
			subjectItemAdapter = new SubjectItemAdapter(context, dataSource, itemSVSelect);
			gvSmallVideoSubjects.setAdapter(subjectItemAdapter);
			gvSmallVideoSubjects.setOnItemClickListener(this);
			setContentView(mSeletorContainer);
		}else if(type == 3){//回看
			// The format uses the device's default locale and time zone, for the formatted "today"
			// and for parsing dates back in onClick.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date currentDate = new Date(System.currentTimeMillis());
			curFormatDate = dateFormat.format(currentDate);
			// The one-month start (as the one-month button works it out), which reset and the
			// switch to the quick ranges store even before that button is tapped.
			Calendar oneMonthBack = Calendar.getInstance();
			// Calendar months are zero-based and the parsed month is one-based, so subtracting 2
			// goes back one month: for month 3, index 1 is February. In January the index is -1,
			// which the lenient Calendar rolls into December of the previous year; a day past the
			// end of the target month rolls forward into the next month.
			oneMonthBack.set(Integer.parseInt(curFormatDate.substring(0, 4)), Integer.parseInt(curFormatDate.substring(5, 7)) - 2, Integer.parseInt(curFormatDate.substring(8)));
			newFormatOneDate = dateFormat.format(oneMonthBack.getTime());
			String filtReviewStartTime = values.get("filtReviewStartTime");
			if(filtReviewStartTime == null){
				filtReviewStartTime = "请选择时间";
			}
			String filtReviewEndTime = values.get("filtReviewEndTime");
			if(filtReviewEndTime == null){
				filtReviewEndTime = "请选择时间";
			}
			// "close" shows the quick-range row and "open" shows the custom date labels. Any other
			// value changes neither panel and leaves the toggle label as the layout defines it.
			String openOrClose = values.get("filtReviewOpenStatus");
			if(openOrClose == null){
				openOrClose = "close";
			}
			String reviewStartTime = values.get("reviewStartTime");
			String filtRVSubjectId = values.get("filtRVSubjectId");
			itemRVSelect = new boolean[subjectSources.size()];
			
			if (filtRVSubjectId != null) {
				for (int i = 0; i < subjectSources.size(); i++) {
					// A stored review subject id selects only the matching entry, as in the
					// homework branch.
					final Integer subjectId = ((ReviewSubjectSource) subjectSources.get(i)).getSubjectId();
					itemRVSelect[i] = String.valueOf(subjectId).equals(filtRVSubjectId);
				}
			} else {
				for (int i = 0; i < subjectSources.size(); i++) {
					itemRVSelect[i] = i == 0;
				}
			}

			mSeletorContainer = inflater.inflate(R.layout.popup_review_selector, null);

			tvReviewHighLevel = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_high_level);
			llSelectorHighLevel = (LinearLayout) mSeletorContainer.findViewById(R.id.ll_review_selector_time_high_level);
			llSelectorTime = (LinearLayout) mSeletorContainer.findViewById(R.id.ll_review_selector_time);
			tvStartPicker = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_time_start_picker);
			tvEndPicker = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_time_end_picker);
			line = mSeletorContainer.findViewById(R.id.view_review_selector_time_high_level_line);
			datePickerStart = (DatePicker) mSeletorContainer.findViewById(R.id.date_picker_review_selector_time_start);
			datePickerEnd = (DatePicker) mSeletorContainer.findViewById(R.id.date_picker_review_selector_time_end);
			tvReviewTimeAll = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_time_all);
			tvReviewTimeAll.setOnClickListener(this);
			tvReviewTimeOneMonth = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_time_one_month);
			tvReviewTimeOneMonth.setOnClickListener(this);
			tvReviewTimeThreeMonth = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_time_three_month);
			tvReviewTimeThreeMonth.setOnClickListener(this);

			// In "close" mode the toggle reads "高级". The highlighted button is found by
			// recomputing both range starts from today and comparing them with the stored start; a
			// missing start highlights the all button.
			if(openOrClose.equals("close")){
				tvReviewHighLevel.setText("高级");
				llSelectorHighLevel.setVisibility(View.GONE);
				llSelectorTime.setVisibility(View.VISIBLE);
				
				if (reviewStartTime != null) {
					int year = Integer.parseInt(curFormatDate.substring(0, 4));
					int month = Integer.parseInt(curFormatDate.substring(5, 7));
					int day = Integer.parseInt(curFormatDate.substring(8));
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month - 2, day);
					Date timeOne = calendar.getTime();
					String resentOne = dateFormat.format(timeOne);
					calendar.set(year, month - 4, day);
					Date timeThree = calendar.getTime();
					String resentThree = dateFormat.format(timeThree);
					// A stored start that matches neither value, for instance one computed on an
					// earlier day, leaves no range button highlighted.
					if (reviewStartTime.equals(resentOne)) {
						tvReviewTimeOneMonth.setTextColor(Color.parseColor("#3498db"));
						tvReviewTimeOneMonth.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_screen_selected2x));
					} else if (reviewStartTime.equals(resentThree)) {
						tvReviewTimeThreeMonth.setTextColor(Color.parseColor("#3498db"));
						tvReviewTimeThreeMonth.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_screen_selected2x));
					}
				} else {
					tvReviewTimeAll.setTextColor(Color.parseColor("#3498db"));
					tvReviewTimeAll.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_screen_selected2x));
				}
			}else if(openOrClose.equals("open")){
				tvReviewHighLevel.setText("普通");
				llSelectorHighLevel.setVisibility(View.VISIBLE);
				llSelectorTime.setVisibility(View.GONE);
				tvStartPicker.setText(filtReviewStartTime);
				tvEndPicker.setText(filtReviewEndTime);
			}

			TextView tvReviewReset = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_reset);
			tvReviewReset.setOnClickListener(this);
			TextView tvReviewConfirm = (TextView) mSeletorContainer.findViewById(R.id.tv_review_selector_confirm);
			tvReviewConfirm.setOnClickListener(viewClick);

			// These listeners are attached in both modes, because the toggle can switch between
			// the panels later.
			tvReviewHighLevel.setOnClickListener(this);
			tvStartPicker.setOnClickListener(this);
			tvEndPicker.setOnClickListener(this);

			GridView gvReviewSubjects = (GridView) mSeletorContainer.findViewById(R.id.gv_review_selector_subject);
			// Unchecked cast: in type 3 the caller's list must hold ReviewSubjectSource elements,
			// because the constructor casts them above.
			reviewSubjectItemAdapter = new ReviewSubjectItemAdapter(context, (List<ReviewSubjectSource>)dataSource, itemRVSelect);
			gvReviewSubjects.setAdapter(reviewSubjectItemAdapter);
			gvReviewSubjects.setOnItemClickListener(this);
			setContentView(mSeletorContainer);
		}

		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);

		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/**
	 * Returns the live working map, not a copy, so taps made after this call still change what the
	 * caller holds. Keys the caller never supplied can appear here, some of them with null values.
	 */
	public Map<String,String> getValues(){
		return values;
	}

	/**
	 * Dispatches on the id of the tapped grid. Only the grid of the inflated type exists, so just
	 * one case is reachable for a given popup, and position indexes both subjectSources and that
	 * case's flag array.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int gradViewId = parent.getId();
		switch (gradViewId) {
		case R.id.gv_homework_note_selector_subject:
			final SubjectSource subjectSource = (SubjectSource) subjectSources.get(position);
			final Integer subjectId = subjectSource.getSubjectId();
			// An entry whose id is null puts null under the subject key, the same state that reset
			// leaves.
			if(subjectId!=null){
				values.put("filtHWSubjectId", String.valueOf(subjectId));
			}else{
				values.put("filtHWSubjectId", null);
			}
			// Single selection: the tapped entry becomes true and every other entry false, then
			// notifyDataSetChanged redraws the grid.
			itemHWSelect[position] = true;
			for (int i = 0; i < itemHWSelect.length; i++) {
				if (i != position) {
					itemHWSelect[i] = false;
				}
			}
			subjectItemAdapter.notifyDataSetChanged();
			break;
		case R.id.gv_review_selector_subject:
			final ReviewSubjectSource reviewSubjectSource = (ReviewSubjectSource) subjectSources.get(position);
			final Integer reviewSubjectId = reviewSubjectSource.getSubjectId();
			if(reviewSubjectId!=null){
				values.put("filtRVSubjectId", String.valueOf(reviewSubjectId));
			}else{
				values.put("filtRVSubjectId", null);
			}
			itemRVSelect[position] = true;
			for (int i = 0; i < itemRVSelect.length; i++) {
				if (i != position) {
					itemRVSelect[i] = false;
				}
			}
			reviewSubjectItemAdapter.notifyDataSetChanged();
			break;
		case R.id.gv_small_video_selector_subject:
			final SVSubjectSource svSubjectSource = (SVSubjectSource) subjectSources.get(position);
			final Integer svSubjectId = svSubjectSource.getSubjectId();
			// params is filled only when the subject has an id; it carries that subject to the
			// first-level fetch.
			Map<String, String> params = new HashMap<String, String>();
			if(svSubjectId!=null){
				values.put("filtSVSubjectId", String.valueOf(svSubjectId));

				// A subject with an id becomes the filter target, and all three labels and their
				// stored texts and ids go back to their placeholders. A null id instead also
				// disables the labels, greys them out and hides the wheels.
				values.put("knowledgeOrSubjectId",String.valueOf(svSubjectId));
				values.put("filtSVType","1");
				values.put("filtFirstKnowLedgeText", "点击选择一级知识点");
				values.put("filtSecondKnowLedgeText", "点击选择二级知识点");
				values.put("filtThirdKnowLedgeText", "点击选择三级知识点");
				values.put("firstKnowledgePointId", null);
				values.put("secondKnowledgePointId", null);
				
				params.put("subjectId", String.valueOf(svSubjectId));

				firstKnowledgeChoose.setEnabled(true);
				secondKnowledgeChoose.setEnabled(true);
				thirdKnowledgeChoose.setEnabled(true);

				firstKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
				firstKnowledgeChoose.setOnClickListener(this);

				firstKnowledgeChoose.setText("点击选择一级知识点");
				secondKnowledgeChoose.setText("点击选择二级知识点");
				thirdKnowledgeChoose.setText("点击选择三级知识点");
				// The fetch is asynchronous. Until its reply reaches setKnowledgeData, the first
				// wheel still holds whatever was loaded into it before.
				getFirstKnowledgeSource(params);
			}else{
				firstKnowledgeChoose.setEnabled(false);
				secondKnowledgeChoose.setEnabled(false);
				thirdKnowledgeChoose.setEnabled(false);
				
				firstKnowledgeChoose.setText("点击选择一级知识点");
				secondKnowledgeChoose.setText("点击选择二级知识点");
				thirdKnowledgeChoose.setText("点击选择三级知识点");
				firstKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
				secondKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
				thirdKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
				
				// Hiding all three wheels means a wheel cannot stay open over points of the
				// previous subject while the labels are disabled.
				wvFirst.setVisibility(View.GONE);
				wvSecond.setVisibility(View.GONE);
				wvThird.setVisibility(View.GONE);
				
				values.put("filtSVType","1");
				values.put("filtSVSubjectId", null);
				values.put("knowledgeOrSubjectId",null);
				values.put("filtFirstKnowLedgeText", "点击选择一级知识点");
				values.put("filtSecondKnowLedgeText", "点击选择二级知识点");
				values.put("filtThirdKnowLedgeText", "点击选择三级知识点");
				values.put("firstKnowledgePointId", null);
				values.put("secondKnowledgePointId", null);
			}
			itemSVSelect[position] = true;
			for (int i = 0; i < itemSVSelect.length; i++) {
				if (i != position) {
					itemSVSelect[i] = false;
				}
			}
			subjectItemAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * One handler for every tappable view of all three layouts, switching on the view id. The date
	 * pickers also reach it, through dateChanged, which passes the picker itself as the view.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_homework_note_selector_status_all:// 所有
			// A null status stands for all; the constructor reads a missing status the same way.
			values.put("filtHWStatus", null);
			tvHWStatusAll.setBackgroundDrawable(ctx.getResources().getDrawable(
					R.drawable.bg_screen_selected2x));
			tvHWStatusUnfinished.setBackgroundDrawable(null);
			tvHWStatusFinished.setBackgroundDrawable(null);
			tvHWStatusAll.setTextColor(Color.parseColor("#3498db"));
			tvHWStatusUnfinished.setTextColor(Color.parseColor("#676767"));
			tvHWStatusFinished.setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_homework_note_selector_status_unfinished:// 待完成
			values.put("filtHWStatus", "0");
			tvHWStatusUnfinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvHWStatusFinished.setBackgroundDrawable(null);
			tvHWStatusAll.setBackgroundDrawable(null);
			tvHWStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
			tvHWStatusAll.setTextColor(Color.parseColor("#676767"));
			tvHWStatusFinished.setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_homework_note_selector_status_finished:// 已完成
			values.put("filtHWStatus", "1");
			tvHWStatusFinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvHWStatusUnfinished.setBackgroundDrawable(null);
			tvHWStatusAll.setBackgroundDrawable(null);
			tvHWStatusUnfinished.setTextColor(Color.parseColor("#676767"));
			tvHWStatusAll.setTextColor(Color.parseColor("#676767"));
			tvHWStatusFinished.setTextColor(Color.parseColor("#3498db"));
			break;
			
		// Reset selects unfinished ("0"), not all, along with the first subject. The highlight and
		// colours are set to match the map.
		case R.id.tv_homework_note_selector_reset:// 重置状态和选中的学科
			values.put("filtHWStatus", "0");
			values.put("filtHWSubjectId", null);

			tvHWStatusUnfinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvHWStatusFinished.setBackgroundDrawable(null);
			tvHWStatusAll.setBackgroundDrawable(null);
			tvHWStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
			tvHWStatusAll.setTextColor(Color.parseColor("#676767"));
			tvHWStatusFinished.setTextColor(Color.parseColor("#676767"));

			// The first entry becomes the selected one, as on a popup built without a stored
			// subject.
			for (int i = 0; i < itemHWSelect.length; i++) {
				itemHWSelect[i] = i == 0;
			}
			subjectItemAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_small_video_selector_status_all:// 所有
			values.put("filtSVStatus", null);
			tvSVStatusAll.setBackgroundDrawable(ctx.getResources().getDrawable(
					R.drawable.bg_screen_selected2x));
			tvSVStatusUnfinished.setBackgroundDrawable(null);
			tvSVStatusFinished.setBackgroundDrawable(null);
			tvSVStatusAll.setTextColor(Color.parseColor("#3498db"));
			tvSVStatusUnfinished.setTextColor(Color.parseColor("#676767"));
			tvSVStatusFinished.setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_small_video_selector_status_unfinished:// 待完成
			values.put("filtSVStatus", "0");
			tvSVStatusUnfinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvSVStatusFinished.setBackgroundDrawable(null);
			tvSVStatusAll.setBackgroundDrawable(null);
			tvSVStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
			tvSVStatusAll.setTextColor(Color.parseColor("#676767"));
			tvSVStatusFinished.setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_small_video_selector_status_finished:// 已完成
			values.put("filtSVStatus", "1");
			tvSVStatusFinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvSVStatusUnfinished.setBackgroundDrawable(null);
			tvSVStatusAll.setBackgroundDrawable(null);
			tvSVStatusUnfinished.setTextColor(Color.parseColor("#676767"));
			tvSVStatusAll.setTextColor(Color.parseColor("#676767"));
			tvSVStatusFinished.setTextColor(Color.parseColor("#3498db"));
			break;
		// Reset returns the status, the subject and every knowledge key to their starting values
		// and disables the three labels. Their click listeners stay attached, but a disabled view
		// does not deliver clicks.
		case R.id.tv_small_video_selector_reset:// 重置状态和选中的学科
			values.put("filtSVStatus", "0");
			values.put("filtSVSubjectId", null);
			values.put("filtSVType","1");
			values.put("knowledgeOrSubjectId",null);
			values.put("filtFirstKnowLedgeText", "点击选择一级知识点");
			values.put("filtSecondKnowLedgeText", "点击选择二级知识点");
			values.put("filtThirdKnowLedgeText", "点击选择三级知识点");
			values.put("firstKnowledgePointId", null);
			values.put("secondKnowledgePointId", null);

			tvSVStatusUnfinished.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvSVStatusFinished.setBackgroundDrawable(null);
			tvSVStatusAll.setBackgroundDrawable(null);
			tvSVStatusUnfinished.setTextColor(Color.parseColor("#3498db"));
			tvSVStatusAll.setTextColor(Color.parseColor("#676767"));
			tvSVStatusFinished.setTextColor(Color.parseColor("#676767"));

			firstKnowledgeChoose.setEnabled(false);
			secondKnowledgeChoose.setEnabled(false);
			thirdKnowledgeChoose.setEnabled(false);
			
			firstKnowledgeChoose.setText("点击选择一级知识点");
			secondKnowledgeChoose.setText("点击选择二级知识点");
			thirdKnowledgeChoose.setText("点击选择三级知识点");
			
			firstKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
			secondKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
			thirdKnowledgeChoose.setTextColor(Color.parseColor("#cccccc"));
			
			wvFirst.setVisibility(View.GONE);
			wvSecond.setVisibility(View.GONE);
			wvThird.setVisibility(View.GONE);
			
			for (int i = 0; i < itemSVSelect.length; i++) {
				itemSVSelect[i] = i == 0;
			}
			subjectItemAdapter.notifyDataSetChanged();
			break;
			
		// Tapping the label toggles its wheel: opening it shows the wheel, and closing it commits
		// strFirst. In both cases the other two wheels are hidden, so at most one wheel is open.
		case R.id.tv_first_knowledge_choose://一级知识点
			if(wvFirst.getVisibility()==View.VISIBLE){
				wvFirst.setVisibility(View.GONE);
				// The text is stored even when strFirst is null after an empty fetch. A null is
				// read by the constructor as no choice, and the placeholder is shown when the
				// popup is rebuilt.
				values.put("filtFirstKnowLedgeText", strFirst);
				if(strFirst!=null&&strFirst.length()>0){
					secondKnowledgeChoose.setOnClickListener(this);

					secondKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
					secondKnowledgeChoose.setText("点击选择二级知识点");
					thirdKnowledgeChoose.setText("点击选择三级知识点");

					firstKnowledgeChoose.setText(strFirst);
		            // The id is looked up by name through the current first-level adapter and sent
		            // as the parent for the second-level fetch.
		            Integer knowledgePointId = firstKnowledgeTextAdapter.getKnowledgePointId(strFirst);
		            Map<String, String> params = new HashMap<String, String>();
				    params.put("firstKnowledge", String.valueOf(knowledgePointId));
					getSecondKnowledgeSource(params);
					// Choosing only a first or second level keeps filtSVType at "1", with the
					// subject as the id. Only a confirmed third level switches it to "0". The
					// lower levels, reset on screen, are reset in the map as well.
					values.put("filtSVType","1");
					values.put("knowledgeOrSubjectId", values.get("filtSVSubjectId"));
					values.put("firstKnowledgePointId", String.valueOf(knowledgePointId));
					values.put("filtSecondKnowLedgeText", "点击选择二级知识点");
					values.put("filtThirdKnowLedgeText", "点击选择三级知识点");
					values.put("secondKnowledgePointId", null);
				}
			}else{
				wvFirst.setVisibility(View.VISIBLE);
			}
			if(wvSecond.getVisibility()==View.VISIBLE){
				wvSecond.setVisibility(View.GONE);
			}
			if(wvThird.getVisibility()==View.VISIBLE){
				wvThird.setVisibility(View.GONE);
			}
			break;
		// Mirrors the first-level case one level down. Committing a second-level name resets only
		// the third level; the stored first-level id stays as it is.
		case R.id.tv_second_knowledge_choose://二级知识点
			if(wvSecond.getVisibility()==View.VISIBLE){
				wvSecond.setVisibility(View.GONE);
				values.put("filtSecondKnowLedgeText", strSecond);
				if(strSecond!=null&&strSecond.length()>0){
					thirdKnowledgeChoose.setOnClickListener(this);

					thirdKnowledgeChoose.setTextColor(Color.parseColor("#3498db"));
					thirdKnowledgeChoose.setText("点击选择三级知识点");

					secondKnowledgeChoose.setText(strSecond);
		            Integer knowledgePointId = secondKnowledgeTextAdapter.getKnowledgePointId(strSecond);
		            Map<String, String> params = new HashMap<String, String>();
				    params.put("secondKnowledge", String.valueOf(knowledgePointId));
					getThirdKnowledgeSource(params);
					values.put("filtSVType","1");
					values.put("knowledgeOrSubjectId", values.get("filtSVSubjectId"));
					values.put("secondKnowledgePointId", String.valueOf(knowledgePointId));
					values.put("filtThirdKnowLedgeText", "点击选择三级知识点");
				}
			}else{
				wvSecond.setVisibility(View.VISIBLE);
			}
			if(wvThird.getVisibility()==View.VISIBLE){
				wvThird.setVisibility(View.GONE);
			}
			if(wvFirst.getVisibility()==View.VISIBLE){
				wvFirst.setVisibility(View.GONE);
			}
			break;
		// Closing the third wheel with a name switches the filter to that knowledge point: type
		// "0", with the point's id as knowledgeOrSubjectId. No fetch follows, because there is no
		// fourth level.
		case R.id.tv_third_knowledge_choose://三级知识点
			if(wvThird.getVisibility()==View.VISIBLE){
				wvThird.setVisibility(View.GONE);
				values.put("filtThirdKnowLedgeText", strThird);
				if(strThird!=null&&strThird.length()>0){
					thirdKnowledgeChoose.setText(strThird);
		            Integer knowledgePointId = thirdKnowledgeTextAdapter.getKnowledgePointId(strThird);
					values.put("filtSVType","0");
					values.put("knowledgeOrSubjectId", String.valueOf(knowledgePointId));
				}
			}else{
				wvThird.setVisibility(View.VISIBLE);
			}
			if(wvFirst.getVisibility()==View.VISIBLE){
				wvFirst.setVisibility(View.GONE);
			}
			if(wvSecond.getVisibility()==View.VISIBLE){
				wvSecond.setVisibility(View.GONE);
			}
			break;
		// Both range keys are put as null. This is the state the constructor checks for when it
		// highlights the all button.
		case R.id.tv_review_selector_time_all://不限
			values.put("reviewStartTime", null);
			values.put("reviewEndTime", null);

			tvReviewTimeAll.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvReviewTimeOneMonth.setBackgroundDrawable(null);
			tvReviewTimeThreeMonth.setBackgroundDrawable(null);
			tvReviewTimeAll.setTextColor(Color.parseColor("#3498db"));
			tvReviewTimeOneMonth.setTextColor(Color.parseColor("#676767"));
			tvReviewTimeThreeMonth.setTextColor(Color.parseColor("#676767"));
			break;
		// Recomputes the same start as the constructor (the parsed month minus 2, in zero-based
		// Calendar terms) and pairs it with today as the end, so the stored start equals the value
		// the constructor compares against on the same day.
		case R.id.tv_review_selector_time_one_month://近一月
			int year = Integer.parseInt(curFormatDate.substring(0, 4));
			int month = Integer.parseInt(curFormatDate.substring(5, 7));
			int day = Integer.parseInt(curFormatDate.substring(8));

			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month - 2, day);
			Date newOneDate = calendar.getTime(); 
			newFormatOneDate = dateFormat.format(newOneDate);
			Log.d("newOneDate", "newFormatDate--"+newFormatOneDate);
			values.put("reviewStartTime", newFormatOneDate);
			values.put("reviewEndTime", curFormatDate);

			tvReviewTimeAll.setBackgroundDrawable(null);
			tvReviewTimeOneMonth.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvReviewTimeThreeMonth.setBackgroundDrawable(null);
			tvReviewTimeAll.setTextColor(Color.parseColor("#676767"));
			tvReviewTimeOneMonth.setTextColor(Color.parseColor("#3498db"));
			tvReviewTimeThreeMonth.setTextColor(Color.parseColor("#676767"));
			break;
		case R.id.tv_review_selector_time_three_month://近三月
			int y = Integer.parseInt(curFormatDate.substring(0, 4));
			int m = Integer.parseInt(curFormatDate.substring(5, 7));
			int d = Integer.parseInt(curFormatDate.substring(8));

			Calendar cal = Calendar.getInstance();
			// m - 4 goes back three months in zero-based terms: for month 5, index 1 is February.
			// A month before April gives a negative index, which the lenient Calendar carries into
			// the previous year.
			cal.set(y, m - 4, d);
			Date newThreeDate = cal.getTime(); 
			newFormatThreeDate = dateFormat.format(newThreeDate);
			Log.d("newThreeDate", "newFormatDate--"+newFormatThreeDate);
			values.put("reviewStartTime", newFormatThreeDate);
			values.put("reviewEndTime", curFormatDate);

			tvReviewTimeAll.setBackgroundDrawable(null);
			tvReviewTimeOneMonth.setBackgroundDrawable(null);
			tvReviewTimeThreeMonth.setBackgroundDrawable(ctx.getResources()
					.getDrawable(R.drawable.bg_screen_selected2x));
			tvReviewTimeAll.setTextColor(Color.parseColor("#676767"));
			tvReviewTimeOneMonth.setTextColor(Color.parseColor("#676767"));
			tvReviewTimeThreeMonth.setTextColor(Color.parseColor("#3498db"));
			break;
		// The label text is the mode flag: "普通" while the custom pickers are shown and "高级" while
		// the quick ranges are. Going back to quick ranges selects the one-month range in both the
		// map and the highlight; going to custom leaves the quick-range keys unchanged.
		case R.id.tv_review_selector_high_level://高级/普通切换
			if(tvReviewHighLevel.getText().equals("普通")){
				tvReviewHighLevel.setText("高级");
				llSelectorHighLevel.setVisibility(View.GONE);
				llSelectorTime.setVisibility(View.VISIBLE);
				tvReviewTimeOneMonth.setTextColor(Color.parseColor("#3498db"));
				tvReviewTimeOneMonth.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.bg_screen_selected2x));
				values.put("reviewStartTime", newFormatOneDate);
				values.put("reviewEndTime", curFormatDate);
				values.put("filtReviewOpenStatus","close");
			}else{
				tvReviewHighLevel.setText("普通");
				llSelectorHighLevel.setVisibility(View.VISIBLE);
				llSelectorTime.setVisibility(View.GONE);
				values.put("filtReviewOpenStatus","open");
			}
			break;
		// Shows only the start picker and limits it to today, which is curFormatDate parsed back
		// to midnight. A ParseException is only printed, and then no limit is set.
		case R.id.tv_review_selector_time_start_picker://开始选择日期
			line.setVisibility(View.GONE);
			datePickerStart.setVisibility(View.VISIBLE);
			datePickerEnd.setVisibility(View.GONE);
			try {
				datePickerStart.setMaxDate(dateFormat.parse(curFormatDate).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A date changed on the visible picker is committed through the case below; its inner
			// spinners take the taps, so a click listener on the picker would never fire.
			datePickerStart.init(datePickerStart.getYear(), datePickerStart.getMonth(), datePickerStart.getDayOfMonth(), dateChanged);
			break;
		// The start is built without zero padding, and the +1 turns the zero-based month into a
		// calendar month. For example, getMonth() 2 and day 5 give a string ending in "-3-5".
		case R.id.date_picker_review_selector_time_start:
			int sYear = datePickerStart.getYear();
			int sMonth = datePickerStart.getMonth();
			int sDayOfMonth = datePickerStart.getDayOfMonth();
			startTime = sYear+"-"+(sMonth+1)+"-"+sDayOfMonth;
			tvStartPicker.setText(startTime);
			values.put("filtReviewStartTime", startTime);
			break;
		case R.id.tv_review_selector_time_end_picker://结束选择日期
			line.setVisibility(View.VISIBLE);
			datePickerStart.setVisibility(View.GONE);
			datePickerEnd.setVisibility(View.VISIBLE);
			// The end picker's minimum is the chosen start, parsed with the yyyy-MM-dd pattern,
			// which also accepts the unpadded month and day. With no start chosen since the popup
			// was built or reset, no minimum is set.
			if(startTime!=null&&!startTime.equals("")){
				try {
					datePickerEnd.setMinDate(dateFormat.parse(startTime).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			datePickerEnd.init(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth(), dateChanged);
			break;
		// Builds the end date in the same unpadded form as the start and stores it under
		// filtReviewEndTime.
		case R.id.date_picker_review_selector_time_end:
			int eYear = datePickerEnd.getYear();
			int eMonth = datePickerEnd.getMonth();
			int eDayOfMonth = datePickerEnd.getDayOfMonth();
			String endTime = eYear+"-"+(eMonth+1)+"-"+eDayOfMonth;
			tvEndPicker.setText(endTime);
			values.put("filtReviewEndTime", endTime);
			break;
		// Reset follows whichever mode the label shows: quick-range mode falls back to the
		// one-month range, and custom mode clears the dates. In both modes the subject key becomes
		// null and the first subject is selected.
		case R.id.tv_review_selector_reset:
			values.put("filtRVSubjectId", null);
			if(tvReviewHighLevel.getText().equals("高级")){
				values.put("reviewStartTime", newFormatOneDate);
				values.put("reviewEndTime", curFormatDate);
				tvReviewTimeAll.setBackgroundDrawable(null);
				tvReviewTimeOneMonth.setBackgroundDrawable(ctx.getResources()
						.getDrawable(R.drawable.bg_screen_selected2x));
				tvReviewTimeThreeMonth.setBackgroundDrawable(null);
				tvReviewTimeAll.setTextColor(Color.parseColor("#676767"));
				tvReviewTimeOneMonth.setTextColor(Color.parseColor("#3498db"));
				tvReviewTimeThreeMonth.setTextColor(Color.parseColor("#676767"));
			}else{
				// In custom mode the labels and the stored start and end dates are cleared.
				tvStartPicker.setText("请选择时间");
				tvEndPicker.setText("请选择时间");
				startTime = null;
				values.put("filtReviewStartTime", null);
				values.put("filtReviewEndTime", null);
			}
			for (int i = 0; i < itemRVSelect.length; i++) {
				itemRVSelect[i] = i == 0;
			}
			reviewSubjectItemAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Commits each date a picker turns to; the picker stays open while its spinners turn, until
	 * the other date label is tapped or the popup closes.
	 */
	private DatePicker.OnDateChangedListener dateChanged = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			onClick(view);
		}
	};

	/**
	 * These getters expose the review views so the caller can work with them. The fields are set
	 * only for type 3 and are null for the other types.
	 */
	public TextView getBtn_TvStartPicker(){
	    return tvStartPicker;
	}
	public TextView getBtn_TvEndPicker(){
	    return tvEndPicker;
	}
	public TextView getBtn_HighOrDefault(){
	    return tvReviewHighLevel;
	}
	
	/**
	 * Asks StudyTaskManager for the first-level points of the subject in params and passes the
	 * result to setKnowledgeData as level 1. validate accepts every raw reply, so each reply that
	 * reaches onDataResponse refills the wheel.
	 */
	private void getFirstKnowledgeSource(Map<String, String> params) {
        StudyTaskManager.getFirstKnowledgeFromSmallVideo(params,
                new NetworkManager.JSONArrayResponseListener() {

                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        return true;
                    }

                    @Override
                    public void onDataResponse(JSONArray data) {
                        // fastjson maps each array element to a KnowledgePoint. A reply without
                        // data (the code-0 "no points" reply) empties the wheel, so no point of
                        // the previous subject or parent stays to be chosen. The error callback
                        // does nothing, so a failed fetch keeps whatever the wheel showed before.
                        List<KnowledgePoint> pointList = data == null ? new ArrayList<KnowledgePoint>() : JSONArray.parseArray(data.toJSONString(),KnowledgePoint.class);
                        setKnowledgeData(pointList,1);
                    }

					@Override
					public void onUIResponse(JSONArray data) {
						
					}

					@Override
					public void onFailResponse(JSONObject response) {
						
					}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        
                    }
                });
    }
	
	/**
	 * Same flow for second-level points: params carries the parent first-level id under
	 * "firstKnowledge", and the result fills the second wheel as level 2.
	 */
	private void getSecondKnowledgeSource(Map<String, String> params) {
        StudyTaskManager.getSecondKnowledgeFromSmallVideo(params,
                new NetworkManager.JSONArrayResponseListener() {

                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        return true;
                    }

                    @Override
                    public void onDataResponse(JSONArray data) {
                        List<KnowledgePoint> pointList = data == null ? new ArrayList<KnowledgePoint>() : JSONArray.parseArray(data.toJSONString(),KnowledgePoint.class);
                        setKnowledgeData(pointList,2);
                    }

					@Override
					public void onUIResponse(JSONArray data) {
						
					}

					@Override
					public void onFailResponse(JSONObject response) {
						
					}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        
                    }
                });
	}
	
	/**
	 * Same flow for third-level points: params carries the parent second-level id under
	 * "secondKnowledge", and the result fills the third wheel as level 3.
	 */
	private void getThirdKnowledgeSource(Map<String, String> params) {
        StudyTaskManager.getThirdKnowledgeFromSmallVideo(params,
                new NetworkManager.JSONArrayResponseListener() {

                    @Override
                    public boolean validate(JSONObject rawResponse) {
                        return true;
                    }

                    @Override
                    public void onDataResponse(JSONArray data) {
                        List<KnowledgePoint> pointList = data == null ? new ArrayList<KnowledgePoint>() : JSONArray.parseArray(data.toJSONString(),KnowledgePoint.class);
                        setKnowledgeData(pointList,3);
                    }

					@Override
					public void onUIResponse(JSONArray data) {
						
					}

					@Override
					public void onFailResponse(JSONObject response) {
						
					}
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        
                    }
                });
	}
	
	// 返回知识点名称在当前知识点列表中的位置
	public int getKnowledgeItem(String knowLedge) {
        // Linear search by name. A miss returns the list size, one past the last index, and an
        // empty list returns 0. Called with the name of item 0, as setKnowledgeData does, a
        // non-empty list always gives 0.
        int size = knowLedgeList.size();
        int knowLedgeIndex = 0;
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                if (knowLedge.equals(knowLedgeList.get(i).getKnowledgeName())) {
                    return knowLedgeIndex;
                } else
                    knowLedgeIndex++;
            }
            return knowLedgeIndex;
        } else
            return knowLedgeIndex;
    }
	
	// 获取知识点后初始化滚轮控件数据
	public void setKnowledgeData(List<KnowledgePoint> data,int level) {
        // This must be assigned before the getKnowledgeItem calls below, because they search
        // knowLedgeList. An empty list empties the wheel and leaves no name to commit.
        knowLedgeList = data;
        // firstName is null only for an empty list. In that case getKnowledgeItem returns 0
        // without reading the name, and the wheel's string is cleared.
        String firstName = data.isEmpty() ? null : data.get(0).getKnowledgeName();
        
        if(level==1){
        	firstKnowledgeList = data;
        	// The adapter gets the start index, which is 0 here, and the two text sizes.
        	// setCurrentItem moves the wheel to that same item, so the centred row and strFirst
        	// agree.
        	firstKnowledgeTextAdapter = new KnowledgeTextAdapter(ctx, firstKnowledgeList, getKnowledgeItem(firstName), maxsize, minsize);
        	wvFirst.setViewAdapter(firstKnowledgeTextAdapter);
        	wvFirst.setCurrentItem(getKnowledgeItem(firstName));
        	// strFirst is seeded with the first item, so confirming this level without scrolling
        	// commits item 0 (nothing when the list is empty).
        	strFirst = firstName;
        }else if(level==2){
        	secondKnowledgeList = data;
        	// Same setup for the second wheel: a new adapter and item 0 centred, with its name put
        	// into strSecond.
        	secondKnowledgeTextAdapter = new KnowledgeTextAdapter(ctx, secondKnowledgeList, getKnowledgeItem(firstName), maxsize, minsize);
        	wvSecond.setViewAdapter(secondKnowledgeTextAdapter);
        	wvSecond.setCurrentItem(getKnowledgeItem(firstName));
        	strSecond = firstName;
        }else if(level==3){
        	thirdKnowledgeList = data;
        	thirdKnowledgeTextAdapter = new KnowledgeTextAdapter(ctx, thirdKnowledgeList, getKnowledgeItem(firstName), maxsize, minsize);
        	wvThird.setViewAdapter(thirdKnowledgeTextAdapter);
        	wvThird.setCurrentItem(getKnowledgeItem(firstName));
        	strThird = firstName;
        }
       
    }
	
	//设置同一个滚轮控件，选中的数据变大
	public void setTextviewSize(String curriteItemText, KnowledgeTextAdapter adapter) {
        // Walks the text views the adapter has built and sizes each one by comparing its text with
        // the centred name: a match gets 20 and every other view gets 14. Two items with the same
        // name would both be enlarged.
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(20);
            }
            else {
                textvew.setTextSize(14);
            }
        }

    }
	
}
