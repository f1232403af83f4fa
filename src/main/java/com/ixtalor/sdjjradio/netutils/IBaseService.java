package com.ixtalor.sdjjradio.netutils;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Contract for posting a parameter map and getting back a ResultSetsUtils of records mapped to the
 * given class.
 */
public interface IBaseService<T> {

	public abstract ResultSetsUtils<T> sendPost(Map<String, Object> parameters,
			Class<T> cls, String[] attrString) throws SocketTimeoutException,
			Exception;

}
