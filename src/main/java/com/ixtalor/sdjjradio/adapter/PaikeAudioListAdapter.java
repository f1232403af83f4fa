/*
 * Renders the audio works of one activity as list rows, each with vote, comment, share and play
 * controls. Vote state comes from a local SQLite table keyed by customer, activity and work. It is
 * checked when the row is bound and again on click, before CommonDoBack.worksSupport is called.
 * Playback state is read from static members of HDAudioDetailActivity. Pressing play pauses the
 * live audio service, then either toggles the current work or fetches the chosen work's address
 * and binds and starts HDAudioMediaPlayerService. The context must be an HDAudioDetailActivity
 * that also acts as the ServiceConnection. setActivityId, setActivityName and setLimitNum
 * configure the activity before rows are bound.
 */
package com.ixtalor.sdjjradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.paike.HDAudioDetailActivity;
import com.ixtalor.sdjjradio.paike.HDAudioMediaPlayerService;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.HDURLBean;
import com.ixtalor.sdjjradio.pojos.HDVoteTableBean;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.sqlite.service.ISqliteBaseService;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.ShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微拍模块
 * 
 */
@SuppressWarnings("deprecation")
public class PaikeAudioListAdapter extends IPullToRefreshListAdapter<WorksBean> {
	/**
	 * Per-activity vote cap; 0, the default, means no cap is applied.
	 */
	private int limitNum;
	private String activityId;
	private String activityName;
	/**
	 * Assigned from the context when a comment item is clicked.
	 */
	private HDAudioDetailActivity hdAudioContext;
	private List<HDURLBean> urlList;
	public PaikeAudioListAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.paike_audiolist_items, null);
			viewHolder = new ViewHolder();
			viewHolder.paikeZanItem = (RelativeLayout) convertView.findViewById(R.id.paike_audio_zan);
			viewHolder.paikeCommentItem=(RelativeLayout) convertView.findViewById(R.id.paike_audio_pinglun);
			viewHolder.paikeShareItem=(RelativeLayout) convertView.findViewById(R.id.paike_audio_share);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.paike_audio_title);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.paike_audio_creattime);
			viewHolder.playButton = (ImageView) convertView.findViewById(R.id.paike_audio_playbutton);
			viewHolder.paikeBroadCount = (TextView) convertView.findViewById(R.id.paike_audio_broadnum);
			viewHolder.audioLength=(TextView)convertView.findViewById(R.id.paike_audio_broadtime);
			viewHolder.zanCount=(TextView) convertView.findViewById(R.id.paike_audio_zanCount);
			viewHolder.zanImageView=(ImageView) convertView.findViewById(R.id.paike_image_zan);
			viewHolder.commentCount=(TextView)convertView.findViewById(R.id.paike_audio_pinglunCount);
			// 将viewHolder绑定到converView
			convertView.setTag(viewHolder);
		} else {
			// 取出viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final WorksBean item = getItem(position);
		// Every bound item is stamped with the adapter's activity id. The vote lookups and the
		// vote request then read the id from the item.
		item.setActivityId(activityId);
		viewHolder.nameTextView.setText(item.getWorksName());
		viewHolder.timeView.setText("更新日期: "+item.getCreateTime());
		viewHolder.paikeBroadCount.setText("播放: "+item.getPlayCount());
		viewHolder.audioLength.setText("时长: "+item.getRunTime());
		final ISqliteBaseService<HDVoteTableBean> dao = new SqliteAbstractService<HDVoteTableBean>(context);
		// Counts local vote records matching this customer, activity and work; any match shows the
		// already-voted icon.
		int hasZanNum=dao.searchCount("CustomerVoteTable", new String[]{"customerId","activityId","worksId"}, new String[]{ApplicationHelper.getApplicationHelper().getCustomerId(),item.getActivityId(),item.getWorksId()});
		if(hasZanNum>0){
			((ImageView)convertView.findViewById(R.id.paike_image_zan)).setImageResource(R.drawable.paikeworks_yizan);
		}else{
			((ImageView)convertView.findViewById(R.id.paike_image_zan)).setImageResource(R.drawable.paikeworks_zan);
		}
		// Counts above 999 show as "999+". A null count skips the parse and is printed as is, and
		// a non-numeric one makes parseInt throw.
		if(item.getSupportNum()!=null&&Integer.parseInt(item.getSupportNum())>999){
			viewHolder.zanCount.setText("赞(999+)");
		}else{
			viewHolder.zanCount.setText("赞("+item.getSupportNum()+")");
		}
		viewHolder.commentCount.setText("评论("+item.getCommentNum()+")");
		// A final copy lets the click listener update this row's vote icon and count.
		final ViewHolder holder = viewHolder;
		viewHolder.paikeZanItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.isLoginPage(context)){
					// The count is read again at click time because a vote may have been recorded
					// since the row was bound.
					int zannum=dao.searchCount("CustomerVoteTable", new String[]{"customerId","activityId","worksId"}, new String[]{ApplicationHelper.getApplicationHelper().getCustomerId(),item.getActivityId(),item.getWorksId()});
					if(zannum>0){
						Toast.makeText(context, "请勿重复投票", Toast.LENGTH_SHORT).show();
					}else{
						// Leaving out the work id counts every vote this customer cast in the
						// activity. For example, with limitNum 3 and 3 stored votes the click is
						// refused.
						int zanNum = dao.searchCount("CustomerVoteTable", new String[]{"customerId","activityId"}, new String[]{ApplicationHelper.getApplicationHelper().getCustomerId(),item.getActivityId()});
						PrintLog.printError("ImageWorksActivity:", "zanNum:"+zanNum);
						if(zanNum>=limitNum&&limitNum>0){
							Toast.makeText(context, "该活动最多投"+limitNum+"票", Toast.LENGTH_SHORT).show();
						}else{
							// The item is marked as audio before it is handed, together with this
							// row's vote icon and count views, to CommonDoBack.worksSupport.
							item.setWorksType("audio");
							CommonDoBack.worksSupport(context, item, holder.zanImageView, holder.zanCount);
						}
					}
				}
			}
		});
		viewHolder.paikeCommentItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CommonUtils.isLoginPage(context)){
					// The cast requires the adapter to have been built with an
					// HDAudioDetailActivity.
					hdAudioContext=(HDAudioDetailActivity)context;
					hdAudioContext.jumpIntoCommentList(item);
				}
			}
			
		});
		
		viewHolder.paikeShareItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The share view is anchored on the activity's paike_audio_detail view and carries
				// the activity name and the work id.
				new ShareView(context,((Activity) context).findViewById(R.id.paike_audio_detail),activityName,
						"paikeimage",item.getWorksId());
			}
		});
		Log.e("PaikeAudioListAdapter: ", ""+position+" :: "+HDAudioDetailActivity.hdAudioInstance.getNowPlayingPosition());
		// Only the row at the activity's now-playing position can show the playing icon, and only
		// while the service reports playing. Every other row shows the paused icon.
		if(HDAudioDetailActivity.hdAudioInstance!=null&&HDAudioDetailActivity.hdAudioInstance.getNowPlayingPosition()!=-1&&
				HDAudioDetailActivity.hdAudioInstance.getNowPlayingPosition()==position){
			if(HDAudioDetailActivity.HDAudioService!=null&&HDAudioDetailActivity.HDAudioService.isPlaying()){
				viewHolder.playButton.setImageResource(R.drawable.paike_audio_play);
			}else{
				viewHolder.playButton.setImageResource(R.drawable.paike_auido_pause);
			}
		}else{
			viewHolder.playButton.setImageResource(R.drawable.paike_auido_pause);
		}
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The live stream is paused first so it does not play alongside the work.
				if(LiveAudioPlayService.jjpdAudioServie!=null){
					LiveAudioPlayService.jjpdAudioServie.playServicePause();
				}
				// Pressing play on the row that is already current toggles between pause and
				// resume without a new request.
				if(HDAudioDetailActivity.hdAudioInstance.getNowPlayingPosition()==position&&HDAudioDetailActivity.HDAudioService!=null){
					if(HDAudioDetailActivity.HDAudioService.isPlaying()){
						HDAudioDetailActivity.HDAudioService.pause();
					}else{
						HDAudioDetailActivity.HDAudioService.resume();
					}
				}else{
					// Otherwise the new position is recorded before the address request, so the
					// next bind marks this row as current.
					if(HDAudioDetailActivity.hdAudioInstance!=null){
						HDAudioDetailActivity.hdAudioInstance.setNowPlayingPosition(position);
					}
					playVideo(item);
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * A null or empty string keeps the previous cap; any other value must parse as an integer.
	 */
	public void setLimitNum(String limit){
		if(limit!=null&&!"".equals(limit)){
			limitNum=Integer.parseInt(limit);
		}
	}
	public void setActivityId(String activityId){
		this.activityId=activityId;
	}
	public void setActivityName(String activityName){
		this.activityName=activityName;
	}
	
	
	static class ViewHolder {
		TextView nameTextView;
		TextView timeView;
		ImageView playButton;
		TextView paikeBroadCount;
		TextView audioLength;
		RelativeLayout paikeZanItem;
		RelativeLayout paikeCommentItem;
		RelativeLayout paikeShareItem;
		TextView zanCount;
		ImageView zanImageView;
		TextView commentCount;
	}
	
	private void playVideo(WorksBean imageWorks){
		// The list is replaced on every call and filled with the server result on success.
		urlList=new ArrayList<HDURLBean>();
		Map<String, Object> map=new HashMap<String, Object>();
		// The request asks the Works_getUrl call for this work's audio address and reads the
		// worksUrl attribute of each result.
		map.put("cls", "Works_getUrl");
		map.put("type", "audio");
		map.put("worksId", imageWorks.getWorksId());
		String[] attrString={"worksUrl"};
		DataLoadAsyncTask<HDURLBean> task=new DataLoadAsyncTask<HDURLBean>(context, map, HDURLBean.class, attrString,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDURLBean>() {

			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<HDURLBean> rs) {
				 // Only a successful, non-empty result starts playback; any other outcome does
				 // nothing.
				 if(rs.getResult()==ResultSetsUtils.SUCCESS){
				    	 if(rs.getResultSet()!=null&&rs.getResultSet().size()>0){
				    		 urlList = rs.getResultSet();
				    		 Intent intent = new Intent();
				    		 // Only the first returned address is used, and it is sent together
				    		 // with a MSG extra of 0.
				    		 intent.putExtra("url", urlList.get(0).getWorksUrl());
				    		 intent.putExtra("MSG", 0);
				    		 intent.setClass(context, HDAudioMediaPlayerService.class);
				    					
				    		 // BIND_AUTO_CREATE creates the service if needed, and the context,
				    		 // cast to ServiceConnection, receives the connection. startService
				    		 // then keeps the service running independently of the binding.
				    		 context.bindService(intent,(ServiceConnection)context, Context.BIND_AUTO_CREATE);
				    		 context.startService(intent);
				    	 }
				     }
			}
		});
		task.execute();
	}
}
