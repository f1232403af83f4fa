/*
 * A SAX handler that fills a ResultSetsUtils from a response with one <rtn> status block and
 * repeated <obj> records. startElement tracks the current tag and, for each <obj>, creates a new
 * instance of the target class. characters routes text either into the status fields or, through
 * reflection, into the matching field of that instance. endElement appends the finished instance
 * to the result list and clears the current tag so that whitespace between elements matches
 * nothing. Elements named "empty" or "end" mark an <obj> that must not be added.
 */
package com.ixtalor.sdjjradio.netutils;

import com.ixtalor.sdjjradio.utils.PrintLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 自定义SAX处理器
 * 
 */
public class HandXml<T> extends DefaultHandler {

	private static final String XML_TAG_OBJ = "obj";
	private static final String XML_TAG_RTN = "rtn";
	private List<String> tagList;

	private String TAG = this.getClass().getSimpleName();
	/**
	 * Tells characters whether text belongs to the status block or to the current record.
	 */
	private String fatherTagName = "";

	private String selfTagName = "";

	private ResultSetsUtils<T> resultSetsUtils = null;

	Class<T> clsObj = null;

	/**
	 * The record currently being filled; it is replaced at each <obj> start and appended at each
	 * </obj>.
	 */
	T pojo = null;

	boolean objTag = false;

	/**
	 * Resolved once, at the first <obj>, and reused for every later record of the same class.
	 */
	Field[] fields = null;

	private StringBuffer sBuffer = null;

	private StringBuffer messageBuffer = null;

	/**
	 * The field tag that received text last, so consecutive text chunks of one element are
	 * appended instead of restarting.
	 */
	private String preTag="";
	/**
	 * @param attrs
	 *            属性列表
	 * @param cls
	 *            被转换的对像
	 */
	public HandXml(String[] attrs, Class<T> cls) {
		super();
		resultSetsUtils = new ResultSetsUtils<T>();
		resultSetsUtils.setAttrStrings(attrs);
		clsObj = cls;
	}

	public ResultSetsUtils<T> getResultSetsUtils() {
		return resultSetsUtils;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Matching is done on the qualified name qName. fatherTagName keeps its value until the next
	 * <rtn> or <obj> starts.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		selfTagName = qName;
		if (qName.equals("message")) {
			// A fresh buffer for each <message> lets split character chunks be joined in
			// characters.
			messageBuffer = new StringBuffer();
		}
		if (qName.equals(XML_TAG_RTN)) {
			fatherTagName = XML_TAG_RTN;
		} else if (qName.equals(XML_TAG_OBJ)) {
			try {
				tagList=new ArrayList<String>();
				preTag ="";
				// Needs an accessible no-argument constructor. A failure is only logged, and pojo
				// keeps whatever value it held before.
				pojo = clsObj.newInstance();
				fatherTagName = XML_TAG_OBJ;
				if (fields == null) {
					if (resultSetsUtils.getAttrStrings() != null) {
						// With attribute names given, only those fields are filled; otherwise
						// every field declared on the class is a candidate.
						fields = getFieldsByAttrs();
					} else {
						fields = pojo.getClass().getDeclaredFields();
					}
				}

			} catch (Exception e) {
				PrintLog.printError(TAG, e.getMessage());
			}
		}
	}

	public void characters(char[] ary, int start, int length)
			throws SAXException {
		if (fatherTagName.equals(XML_TAG_RTN)) {
			String temp = new String(ary, start, length);
			if (selfTagName.equals("code")) {
				// Each text chunk is parsed on its own, so a non-numeric code or totalCount throws
				// NumberFormatException out of the parse.
				resultSetsUtils.setResult(Integer.parseInt(temp));
			} else if (selfTagName.equals("totalCount")) {
				resultSetsUtils.setTotalCount(Integer.parseInt(temp));
			} else if (selfTagName.equals("platformRecordId")) {
				// An empty platformRecordId leaves the previous value, which defaults to 0.
				if(temp!=null&&temp.length()>0){
				resultSetsUtils.setPlatformRecordId(Integer.parseInt(temp));
				}
			} 
			else if (selfTagName.equals("message")){
	           // The message is rewritten with the whole buffer after each chunk, so the final
	           // value covers all chunks.
	           messageBuffer.append(temp);
	           resultSetsUtils.setMessage(messageBuffer.toString());
			}
		} else if (fatherTagName.equals(XML_TAG_OBJ)) {
			// Text inside marker elements is ignored, and selfTagName keeps the marker name for
			// endElement to check.
			if (selfTagName.equals("empty")||selfTagName.equals("end")) {
				return;
			}
			for (Field f : fields) {
				if (f.getName().equals(selfTagName)) {
					String value =new String(ary, start, length);
					// A new tag starts a fresh buffer. If that tag was already filled in this
					// record, the earlier value read through its getter is appended after the new
					// text.
					if(!preTag.equals(selfTagName)){
						if(tagList.contains(f.getName())){
						Object temp =getFieldValueByName(f.getName());
						sBuffer = new StringBuffer();
						value=value+temp.toString();
						}else{
						sBuffer = new StringBuffer();
						}
					sBuffer = new StringBuffer();}

					sBuffer.append(value);
					preTag=selfTagName;
					if(!tagList.contains(selfTagName))tagList.add(selfTagName);
					// The field is re-set after every chunk with the accumulated text, so its
					// final value is the last, longest string.
					setPojoFieldValue(sBuffer.toString(), f);
					break;
				}
			}

		}
	}
	/**
	 * Builds the getter name by upper-casing the first letter, so "title" calls getTitle(). Any
	 * reflection failure yields null.
	 */
	private Object getFieldValueByName(String attrName) {
		Object result = null;
		try {
			/* 加上get 拼接get//set方法命名规范 将属性的首字符大写，方便构造get，set方法 */
			String firstLetter = attrName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + attrName.substring(1);

			// 获取方法
			Method method = clsObj.getMethod(getter);
			// 获取属性的值
			result = method.invoke(pojo);// 调用getter方法获取属性值

		} catch (Exception ex) {
			System.out.println("属性不存在");
			result = null;
		}
		return result;
	}

	@SuppressWarnings("unused")
	private void setPojoFieldValue(String value, Field f) {
		try {
			f.setAccessible(true);
			String typename = f.getType().getName();
			Object obj = value;
			if ("java.lang.Integer".equals(typename) || "int".equals(typename)) {
				obj = Integer.parseInt(value);
			} else if ("java.lang.Float".equals(typename)
					|| "float".equals(typename)) {
				obj = Float.parseFloat(value);
			} else if ("java.lang.Double".equals(typename)
					|| "double".equals(typename)) {
				obj = Double.parseDouble(value);
			} else if ("java.lang.Boolean".equals(typename)
					|| "boolean".equals(typename)) {
				obj = Boolean.parseBoolean(value);
			} else if ("java.lang.Long".equals(typename)
					|| "long".equals(typename)) {
				obj = Long.parseLong(value);
			}

			f.set(pojo, obj);

		} catch (Exception e) {
			PrintLog.printError(TAG, selfTagName + "对象属性赋值失败。"
					+ e.getMessage());
		}
	}

	/**
	 * Names with no declared field are logged and skipped, so the result can be shorter than
	 * attrs, and it keeps their order.
	 */
	private Field[] getFieldsByAttrs() {
		Field[] result;
		List<Field> listField = new ArrayList<Field>();
		String[] attrs = resultSetsUtils.getAttrStrings();
		for (int i = 0; i < attrs.length; i++) {
			try {
				Field f = pojo.getClass().getDeclaredField(attrs[i]);
				listField.add(f);
			} catch (NoSuchFieldException e) {
				PrintLog.printError(TAG, attrs[i] + ":" + e.getMessage());
			}
		}
		result = new Field[listField.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = listField.get(i);
		}
		return result;
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals(XML_TAG_OBJ)) {
			// selfTagName still holds "end" or "empty" when the marker was the record's last
			// child, because endElement does not clear it for those tags; such a record is
			// dropped.
			if(pojo!=null&&(!("end".equals(selfTagName))) && (!("empty".equals(selfTagName)))){
			resultSetsUtils.getResultSet().add(pojo);}
		}
		if (!"end".equals(qName) && !"empty".equals(qName)) {
			// Clearing the tag stops whitespace between elements from matching a field or status
			// name.
			selfTagName = "";
		}
		super.endElement(uri, localName, qName);
	}

}
