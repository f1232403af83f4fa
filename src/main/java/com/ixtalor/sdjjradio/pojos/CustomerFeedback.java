/*
 * Holds the returned score, with no accessor in this class.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 意见反馈返回的积分
 */
public class CustomerFeedback {
	private String score;
}
