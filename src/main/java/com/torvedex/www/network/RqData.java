/*
 * Holds one request's URL, header and post maps, id and method.
 */
package com.torvedex.www.network;

import java.util.Map;

class RqData
{
	public String url;
	public Map headdata;
	public Map postdata;
	public int id;
	public int method;
}
