package com.ixtalor.sdjjradio.pojos;

/**
 * 解除微博绑定的返回
 */
public class ShareWeibo {
}
