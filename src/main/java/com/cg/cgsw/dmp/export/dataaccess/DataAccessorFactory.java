/*
 * Lazily creates one DataAccessor per DataSource and reuses it on later calls. The cache and the
 * lock are static, so every factory instance hands out the same accessor for a given source, and
 * LOCK serializes lookup and creation so that concurrent first calls build only one.
 */
package com.cg.cgsw.dmp.export.dataaccess;

import com.cg.cgsw.dmp.export.dataaccess.ais.AISImportDataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.derby.Blobber;
import com.cg.cgsw.dmp.export.dataaccess.derby.DerbyDatabaseAccessor;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDFinder;

import java.util.EnumMap;
import java.util.Map;

import lombok.NonNull;

//
// This factory returns a cached DataAccessor for the requested dataSource
//
public class DataAccessorFactory {

    private static final Object LOCK = new Object();

    private static final Map<DataSource, DataAccessor> accessorInstances = new EnumMap<>(DataSource.class);

    @NonNull
    public DataAccessor getDataAccessor(@NonNull DataSource dataSource) throws DataAccessException {

        // The check and the insert happen under one lock, so two threads cannot both miss the
        // cache and each create an accessor.
        synchronized (LOCK) {
            final DataAccessor foundOrNull = accessorInstances.get(dataSource);

            if (foundOrNull != null) {
                return foundOrNull;
            }

            DataAccessor newAccessor;

            switch (dataSource) {
                case DAO_DERBY -> {
                    newAccessor = new DerbyDatabaseAccessor(PatientIDFinder.getInstance(), new Blobber());
                }
                case AIS_EXPORT_DATA -> {
                    newAccessor = new AISImportDataAccessor(PatientIDFinder.getInstance());
                }
                default -> {
                    // Reached only by a constant that has no case here; both current constants
                    // have one.
                    throw new IncompatibleClassChangeError();
                }
            }

            accessorInstances.put(dataSource, newAccessor);

            return newAccessor;
        }

    }

}
