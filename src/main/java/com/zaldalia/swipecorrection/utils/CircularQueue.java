package com.zaldalia.swipecorrection.utils;

import com.zaldalia.swipecorrection.settings.advancedsettingsitem.ToggleItem;

import java.util.ArrayList;

/**
 * List with a wrapping cursor: indexes and cursor moves are taken modulo the size, and an empty
 * queue returns null.
 */
public class CircularQueue {	
	
	private ArrayList<Object> mQueue;
	private int mCursor = 0;
	
	public CircularQueue(){
		mQueue = new ArrayList<Object>();
	}

	public CircularQueue(int initialCapacity){
		mQueue = new ArrayList<Object>(initialCapacity);
	}
	
	/**
	 * queue의 끝에 Item을 추가한다. (중복 허용)
	 * @param obj Queue에 추가할 Item
	 */
	public void addItem(Object obj){
		addItem(obj, true);
	}
	/**
	 * 입력된 설정값에 따라 queue의 끝에 중복되거나 중복되지 않는 Item을 추가한다.
	 * @param obj Queue에 추가할 Item
	 * @param duplicable 중복 허용 설정
	 */
	public void addItem(Object obj, boolean duplicable){
		if(duplicable)
			mQueue.add(obj);
		else
			if(!mQueue.contains(obj)) mQueue.add(obj);
	}
	
	/**
	 * Queue의 Item을 전부 지운다.
	 */
	public void clear(){
		mQueue.clear();
	}
	
	/**
	 * index 위치로 cursor를 이동하고 그 위치의 item을 반환한다.
	 * @param index 찾고자 하는 Item의 index
	 * @return index with obj
	 */
	public Object getItem(int index){
		if (mQueue.size() == 0){ return null; }
		// The index wraps, e.g. index 7 in a queue of 5 picks item 2; a negative index gives a
		// negative remainder.
		mCursor = index % mQueue.size();
		return mQueue.get(mCursor);
	}
	
	/**
	 * queue에서 현재 위치에 해당하는 item을 반환한다.
	 * @return current
	 */
	public Object getCurrentItem(){
		return getNextItem(0);
	}
	
	/**
	 * queue에서 현재 위치 다음에 존재하는 next item을 나타낸다.
	 * @return next
	 */
	public Object getNextItem(){
		return getNextItem(1);
	}
	
	/**
	 * 입력된 설정값을 이동한 queue의 위치에 존재하는 item을 반환하며 그 위치로 이동한다.
	 * @param degree 
	 * @return 
	 */
	public Object getNextItem(int degree){
		if (mQueue.size() == 0){ return null; }
		mCursor = ((mCursor + degree) % mQueue.size() + mQueue.size()) % mQueue.size();
		return mQueue.get(mCursor);
	}
	
	/**
	 * mValue가 degree와 같은 ToggleItem의 위치를 반환한다. 없으면 0을 반환한다.
	 * @param degree
	 * @return
	 */
	public Integer getselectItem(int degree){		
		for(int i =0;i<mQueue.size();i++){
			// Assumes every element is a ToggleItem; returning 0 when nothing matches cannot be
			// told apart from a match at index 0.
			ToggleItem ti = (ToggleItem)mQueue.get(i);
			if(ti.mValue == degree)
				return i;
		}	
		return 0;
	}
	
	/**
	 * 현재 위치를 이동시키지 않은 채 queue에 존재하는 item을 반환한다.
	 * @param index
	 * @return
	 */
	public Object peekItem(int index){
		return mQueue.size() == 0 ? null : mQueue.get(index % mQueue.size());
	}
	
	/**
	 * 현재 위치보다 한 칸 뒤에 있는 다음 item을 반환한다.
	 * @return
	 */
	public Object peekNextItem(){
		return mQueue.size() == 0 ? null : mQueue.get((mCursor + 1) % mQueue.size());
	}
	
	/**
	 * Queue의 cursor를 index로 설정한다.
	 * @param index
	 */
	public void setCursor(int index){
		mCursor = mQueue.size() == 0 ? mCursor : index % mQueue.size();
	}
	
	/**
	 * Queue 에 들어 있는 다음 Item으로 이동한다.
	 */
	public void next(){
		mCursor = mQueue.size() == 0 ? mCursor : (mCursor + 1) % mQueue.size();
	}
	
	/**
	 * Queue의 cursor 위치를 반환한다.
	 * @return
	 */
	public int getCursor(){
		return mCursor;
	}
	
	/**
	 * obj가 Queue에 있을 경우 그 위치로 Queue의 Cursor를 이동한다.
	 * @param obj
	 */
	public void setCursor(Object obj){
		// When obj is absent the cursor goes to the first item.
		mCursor = mQueue.size() == 0 ? mCursor : Math.max(mQueue.indexOf(obj), 0);
	}
	
	/**
	 * mQueue의 크기를 반환한다.
	 * @return
	 */
	public int getSize(){
		return mQueue.size();
	}
}
