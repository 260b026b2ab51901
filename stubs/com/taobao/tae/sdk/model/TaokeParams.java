package com.taobao.tae.sdk.model;

/** Stand-in for the Taobao TAE SDK's Taoke (affiliate) parameters: the pid only. */
public class TaokeParams {

	public String pid;
}
