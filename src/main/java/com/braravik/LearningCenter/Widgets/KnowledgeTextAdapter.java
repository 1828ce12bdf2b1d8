/*
 * Wheel adapter that shows KnowledgePoint names as text rows, using the item_knowledge_detail
 * layout and its tempValue text view. setData swaps in a new list and notifies the wheel.
 * getKnowledgePointId maps a displayed name back to its id.
 */
package com.braravik.LearningCenter.Widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.studyTask.data.KnowledgePoint;

import java.util.List;

public class KnowledgeTextAdapter extends AbstractWheelTextAdapter{

	List<KnowledgePoint> dataSource;

	public KnowledgeTextAdapter(Context context, List<KnowledgePoint> dataSource, int currentItem, int maxsize, int minsize) {
		super(context, R.layout.item_knowledge_detail, 0, currentItem, maxsize, minsize);
		// Must not be null, because getItemsCount calls size() on it the first time the wheel
		// counts items.
		this.dataSource = dataSource;
		setItemTextResource(R.id.tempValue);
	}

	public void setData(List<KnowledgePoint> dataSource){
		this.dataSource = dataSource;
		// Only the reference is replaced; this event lets registered observers redraw with the new
		// list.
		notifyDataChangedEvent();
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return dataSource.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Concatenating with "" turns a null name into the text "null" instead of returning null.
		return dataSource.get(index).getKnowledgeName()+"";
	}
	/**
	 * Linear scan where the first match wins, so with duplicate names the earlier point's id is
	 * returned. Returns null when no name matches. Every point needs a non-null name, because
	 * equals is called on it.
	 */
	public Integer getKnowledgePointId (String knowledgeName) {
		for (KnowledgePoint knowledgePoint:dataSource) {
			if (knowledgePoint.getKnowledgeName().equals(knowledgeName)) {
				return  knowledgePoint.getKnowledgeId();
			}
		}
		return null;
	}

}
