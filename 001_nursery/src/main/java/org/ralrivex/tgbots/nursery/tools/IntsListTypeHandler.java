/*
 * MyBatis type handler that maps IntsList to and from a SQL ARRAY column. Writes send the list as
 * a bigint array. Reads of all three kinds (by column name, by column index, from a callable
 * statement) share one converter that turns each array element into an int.
 */
package org.ralrivex.tgbots.nursery.tools;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;
import org.ralrivex.helpers.Digits;
import org.ralrivex.tgbots.nursery.model.supportive.IntsList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MappedTypes(IntsList.class)
@MappedJdbcTypes(JdbcType.ARRAY)
public class IntsListTypeHandler extends BaseTypeHandler<IntsList> {
	private static final Logger logger = LoggerFactory.getLogger(IntsListTypeHandler.class);

	@Override
	public void setNonNullParameter(final PreparedStatement ps, int i, final IntsList parameter, JdbcType jdbcType) throws SQLException {
		// BaseTypeHandler deals with null parameters itself, so this method only sees a non-null
		// list. createArrayOf builds a database array of type bigint from the list's elements.
		ps.setArray(i, ps.getConnection().createArrayOf("bigint", parameter.toArray()));
	}

	@Override
	public IntsList getNullableResult(ResultSet rs, String columnName) throws SQLException {
		return getIds(rs.getArray(columnName));
	}

	@Override
	public IntsList getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return getIds(rs.getArray(columnIndex));
	}

	@Override
	public IntsList getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return getIds(cs.getArray(columnIndex));
	}

	/**
	 * A NULL column yields null; a failure reading the array is logged and thrown on. Elements are
	 * converted one by one through Digits.getInt in array order.
	 */
	private IntsList getIds(final Array array) throws SQLException {
		if (array == null)
			return null;

		try {
			// An empty SQL array gives an empty IntsList, which is distinct from the null returned
			// for a NULL column.
			final Object[] values = (Object[]) array.getArray();
			final IntsList result = new IntsList();
			for (Object v : values) {
				result.add(Digits.getInt(v));
			}
			return result;
		} catch (SQLException e) {
			logger.error("IntsListTypeHandler getIds SQLException", e);
			throw e;
		}
	}
}
