/*
 * Names the backends DataAccessorFactory can build accessors for.
 */
package com.cg.cgsw.dmp.export.dataaccess;

public enum DataSource {
    DAO_DERBY,
    AIS_EXPORT_DATA
}
