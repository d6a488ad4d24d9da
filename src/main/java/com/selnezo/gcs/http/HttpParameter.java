package com.selnezo.gcs.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in the order added: form fields (getList) and file parts (getFiles), each a
 * map with the keys "name" and "value" (for a file, its absolute path).
 */
public class HttpParameter {
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> files = new ArrayList<Map<String, String>>();

	/**
	 * Repeated names are kept, not replaced, and are sent in the order added.
	 */
	public void add(String name, String value) {
		list.add(MyAsyncTask.makeMap(name, value));
	}

	/**
	 * The path is opened only when the request is sent, so the file must still exist then.
	 */
	public void addFile(String name, String path) {
		files.add(MyAsyncTask.makeMap(name, path));
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	public List<Map<String, String>> getFiles() {
		return files;
	}
}
