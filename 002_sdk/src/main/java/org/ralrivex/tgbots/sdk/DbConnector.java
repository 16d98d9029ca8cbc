/*
 * Registers mapper types, type handlers and type aliases, and returns mapper instances looked up
 * by their interface type.
 */
package org.ralrivex.tgbots.sdk;

public interface DbConnector {
 
	public <A> void addMapper(Class<A> mapperType);

	public void addTypeHandler(Class<?> handlerType);

	public void addAlias(String alias, Class<?> type);

	public void addAlias(String alias, String typeName);
	
	public void addSimpleAlias(Class<?> type);

	public <M> M getMapper(Class<M> mapperType);

}
