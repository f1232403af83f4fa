/*
 * Image view that spins while the live audio player reports playback. It checks the service's
 * static fields on construction and again whenever isPlaying is called, so callers must call it
 * after playback changes.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.utils.RotateAnim;

/**
 * 转动的播放按钮效果
 */

public class PlayerImageView extends ImageView{

	private RotateAnim operatingAnim;
	
	public PlayerImageView(Context context) {
		super(context);
		isPlaying();
	}
	public PlayerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isPlaying();
	}

	public PlayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		isPlaying();
	}
	/**是否正在播放*/
	public void isPlaying(){
		if(LiveAudioPlayService.jjpdAudioServie!=null){
			if(LiveAudioPlayService.mediaPlayer!=null && LiveAudioPlayService.mediaPlayer.isPlaying()){
			    startAnim();
			}else{
				stopAnim();
			}
		}else if(operatingAnim!=null){
			stopAnim();
		}
	}
	
	//开始动画
	private void startAnim(){
		// Each call builds a fresh rotation from 0 to 359 degrees about the centre, one turn every
		// 2 seconds, repeated without end at constant speed.
		operatingAnim = new RotateAnim(0,359,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			/* 设置一个重复的次数 */

			operatingAnim.setRepeatCount(Animation.INFINITE);

			/* 设置该动画的间隔时间 */

			operatingAnim.setDuration(2000);
			
			/* 每个动画效果都有的setInterpolator, 传入一个LinearInterpolator,

			 * 返回的是一个线性差值器, Interpolator是差值器,他根据时间流逝的百分比来改变动画效果 */

			LinearInterpolator lin = new LinearInterpolator();

			operatingAnim.setInterpolator(lin);

			/* 让ImageView添加这个动画效果 */
			if(operatingAnim!=null)
			this.startAnimation(operatingAnim);
	}
	
	//停止动画
	
	private void  stopAnim(){
		// Acts only on the animation most recently started by startAnim.
		if(operatingAnim!=null)
		operatingAnim.pause();
	}
}
