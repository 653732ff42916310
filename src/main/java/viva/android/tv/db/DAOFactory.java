/*
 * Hands out a new SQLiteDAO for the given context on each call.
 */
package viva.android.tv.db;

import android.content.Context;

public class DAOFactory {

	public static final byte TYPE_SQL = 0;

	public static DAO getDAO(Context context) {

        return new SQLiteDAO(context);
	}
}
