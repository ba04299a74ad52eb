/*
 * Converts between XML text and objects with the Simple XML framework: getObject parses a UTF-8
 * string into an instance of the given class, and getString writes an object back out as a UTF-8
 * string. Both return null when the framework throws.
 */
package com.samsung.android.rlc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class XMLUtil<T> {

	private final static String TAG = XMLUtil.class.getName();
	
	@SuppressWarnings("unchecked")
	public T getObject(String content, Class<T> vo) { 
		// AnnotationStrategy makes @Convert annotations, such as ones naming
		// EmptyElementConverter, take effect while reading.
		Serializer serializer = new Persister(new AnnotationStrategy());
		T tCheck = null;
		try {
			InputStream inputStreamCheck = new ByteArrayInputStream(content.getBytes("UTF-8"));
			// Passing false selects non-strict reading, so XML elements or attributes with no
			// matching field are skipped instead of failing.
			tCheck = (T) serializer.read(vo, inputStreamCheck, false); //1. 변환
			inputStreamCheck.close();
		} 
		catch (Exception e) {
			// A null content or malformed XML ends here, leaving tCheck null for the caller.
			Log.w(TAG, e.getMessage());
		}
		return tCheck;
	}
	
	public String getString(T object) {
		Serializer serializer = new Persister();
		String content=null;
		try {
			ByteArrayOutputStream outputStreamCheck = new ByteArrayOutputStream();
			serializer.write(object, outputStreamCheck); //2. 변환
			content= new String(outputStreamCheck.toByteArray(), "UTF-8");
			Log.d(TAG, content);
			outputStreamCheck.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	/**
	 * Maps absent element text to an empty string in both directions, so a field written as null
	 * reads back as "".
	 */
	public static class EmptyElementConverter implements Converter<String>{

		@Override
		public String read(InputNode node) throws Exception {
			String value = node.getValue();
			// 요소가 empty일 경우 null 대신 "" 를 반환
			return value != null ? value : "" ;
		}

		@Override
		public void write(OutputNode node, String value) throws Exception {
			// 요소가 null일 경우 "" 를 값으로 설정
			node.setValue(value != null ? value : "");
		}
		
	}

}
