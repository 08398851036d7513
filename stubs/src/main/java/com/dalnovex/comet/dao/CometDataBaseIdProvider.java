// Stand-in for the maker's framework: the MyBatis databaseId provider; the vendor names come from its properties.
package com.dalnovex.comet.dao;

import org.apache.ibatis.mapping.VendorDatabaseIdProvider;

public class CometDataBaseIdProvider extends VendorDatabaseIdProvider {
}
