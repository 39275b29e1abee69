package com.miremex.ui;

import java.net.URLEncoder;

import lombok.SneakyThrows;

/**
 * Builds a URL-encoded query string.
 * 
 */
public class UrlQueryBuilder
{
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Creates new query
	 */
	public UrlQueryBuilder()
	{
		super();
	}

	/**
	 * Creates query from an existing query string
	 */
	public UrlQueryBuilder(String query)
	{
		this();
		buffer.append(query);
	}

	/**
	 * Creates query with one parameter
	 * 
	 * @param name
	 *            name of parameter
	 * @param value
	 *            value of parameter
	 */
	public UrlQueryBuilder(Object name, Object value)
	{
		this();
		addParam(name, value);
	}

	/**
	 * Add parameter to query string
	 * 
	 * @param name
	 *            name of parameter
	 * @param value
	 *            value of parameter
	 * @return this
	 */
	@SneakyThrows
	synchronized public UrlQueryBuilder addParam(Object name, Object value)
	{
		if (!"".equals(buffer.toString().trim()))
		{
			buffer.append("&");
		}
		buffer.append(URLEncoder.encode(name.toString(), "UTF-8"));
		buffer.append("=");
		buffer.append(URLEncoder.encode(value.toString(), "UTF-8"));
		return this;
	}

	/**
	 * Returns query string
	 */
	@Override
	public String toString()
	{
		return buffer.toString();
	}
}
