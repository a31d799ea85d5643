package com.cg.cgsw.dmp.export.dataaccess.derby;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dao.DaoConnectionPool;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessException;
import com.cg.cgsw.dmp.export.dataaccess.DataAccessor;
import com.cg.cgsw.dmp.export.dataaccess.OldInvalidDocumentationException;
import com.cg.cgsw.dmp.export.dataaccess.dataformat.FullExportData;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDFinder;
import com.cg.cgsw.dmp.export.patientuuids.PatientIDReader;
import com.cg.cgsw.dmp.export.patientuuids.PatientMappingJsonReader;
import com.cg.cgsw.dmp.export.records.CompositePatientKey;
import com.cg.cgsw.dmp.export.records.ExportResult;
import com.cg.cgsw.dmp.export.records.ExportVariables;
import com.cg.cgsw.dmp.export.threading.Backlog;
import com.cg.cgsw.dmp.export.threading.DMPExportTask;
import com.cg.cgsw.dmp.migration.DatabaseUtil;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;

import lombok.NonNull;

/**
 * DataAccessor backed by a Derby database. It uses either a running server or an embedded
 * instance, and it caches BSNR lists and work estimates per instance.
 */
public class DerbyDatabaseAccessor extends DataAccessor {
	/** Marker set meaning "use all available BSNRs"; also serves as the cache key for that case in {@link #getTotalWorkEstimate(Set, boolean)} */
	public static final Set<String> ALL_CACHE_KEY = Set.of("ALL");
	/**
	 * Only this state is exported. Any other state is rejected or skipped by
	 * verifyDocumentationState.
	 */
	final static List<String> VALID_DOCUMENTATION_STATES = List.of("COMPLETE");
	/**
	 * Stands in for null dates. It also acts as the "unsigned" threshold for the SIGNED column.
	 */
	private static final Date DEFAULT_DATE = Date.valueOf(LocalDate.of(1800,1,1));

	private final DerbySQLBuilder sqlBuilder;
	private final IDalHandler dalHandler;
	@NonNull private final PatientIDFinder patientIdFinder;
	private final Blobber blobber;

	/**
	 * Keyed by the activeOnly flag. These HashMaps have no synchronization.
	 */
	private final Map<Boolean, List<String>> bSNrCaches;
	/**
	 * Keys are compared by set equality, so sets with the same contents share one cached count.
	 */
	private final Map<Set<String>, Long> totalEstimatedWorkCache;

	/**
	 * Creates a new {@code DerbyDatabaseAccessor} instance.
	 * Will check whether a database is already running to determine whether to connect to it or to an embedded database.
	 * Embedded database will use the addon directory as database path.
	 * External database connection will use the "property.xml" file in the parent folder of the addon directory.
	 *
	 * @param patientIdFinder The {@code PatientIDFinder} to use for retrieving patient UUIDs.
	 * @param blobber The {@code Blobber} used to decode BLOB values read from the database.
	 * @throws DataAccessException If there is an error trying to connect to the database.
	 */
	public DerbyDatabaseAccessor(@NonNull PatientIDFinder patientIdFinder, @NonNull Blobber blobber) throws DataAccessException {
		this.sqlBuilder = new DerbySQLBuilder();
		this.bSNrCaches = new HashMap<>();
		this.totalEstimatedWorkCache = new HashMap<>();

		this.patientIdFinder = patientIdFinder;
		this.blobber = blobber;
		this.dalHandler = initIDalHandler();
	}

	private IDalHandler initIDalHandler() throws DataAccessException {
		try {
			String addonDir = (new DatabaseUtil()).getAddonDir();
			// The embedded database is only opened when no server answers at the address from
			// property.xml. An unreadable property file also leads to embedded mode.
			return isDatabaseAlreadyRunning(addonDir) ? connectToRunningDatabase(addonDir) : createEmbeddedDerbyDatabase(addonDir);
		} catch (IllegalStateException ex) {
			Logger.getInstance().error(this, "Could not determine addon directory.", ex);
			throw new DataAccessException("Konnte das Addon-Verzeichnis nicht ermitteln: " + ex.getLocalizedMessage(), ex);
		}
	}

	private IDalHandler connectToRunningDatabase(String addonDir) throws DataAccessException {
		String propertyXmlPath = getPropertyPathFromAddonDir(addonDir);
		Logger.getInstance().info(this, "Attempting to establish normal client database connection...");

		try {
			return new DalHandler(true, propertyXmlPath);
		} catch (Exception ex) {
			Logger.getInstance().error(this, "Could not connect to running database.", ex);
			throw new DataAccessException("Konnte keine Verbindung zur Datenbank erstellen: " + ex.getLocalizedMessage(), ex);
		}
	}

	@NonNull
	private static String getPropertyPathFromAddonDir(String addonDir) {
		// Requires addonDir to have a parent directory, because property.xml is looked up one
		// level above it.
		return Path.of(addonDir).getParent().resolve("property.xml").toString();
	}

	private IDalHandler createEmbeddedDerbyDatabase(String addonDir) throws DataAccessException {
		try {
			Logger.getInstance().info(this, "Attempting to establish embedded database connection...");
			DaoConnectionPool.EDaoDatabase dbType = DaoConnectionPool.EDaoDatabase.DAO_DERBY_EMBEDDED;
			dbType.setDatabasePath(addonDir);
			return new DalHandler(dbType);
		} catch (Exception ex) {
			Logger.getInstance().error(this, "Could not connect to embedded database.", ex);
			throw new DataAccessException("Konnte keine eingebettete Verbindung zur Datenbank erstellen." +
					" Versuchen Sie die Datenbank zu beenden und dieses Export Tool erneut zu starten.", ex);
		}
	}

	public boolean isDatabaseAlreadyRunning(String addonDir) {
		String propertyXmlPath = getPropertyPathFromAddonDir(addonDir);

		DatabasePropertyParser propertyParser = new DatabasePropertyParser();
		try {
			DatabaseProperty properties = propertyParser.parse(propertyXmlPath);
			// The addon directory is used as the database name. create=false makes the probe fail
			// instead of creating a new database.
			String dbUrl = "jdbc:derby://" + properties.server() + ":" + properties.port() + "/" + addonDir + ";create=false";

			return attemptConnection(dbUrl);
		} catch (IOException | PropertyParseException ex) {
			Logger.getInstance().error(this, "Could not parse database properties from '" + propertyXmlPath +
					"'. Assuming database is not running. Reason: " + ex.getMessage(), ex);
			return false;
		}
	}

	private boolean attemptConnection(String dbUrl) {
		// The connection only tests reachability and is closed immediately.
		try (Connection ignored = DriverManager.getConnection(dbUrl)) {
			return true;
		} catch (SQLException ex) {
			Logger.getInstance().info(this, "Could not reach database at '" + dbUrl +
					"'. Assuming database is not running on this port. Reason: " + ex.getMessage(), ex);
			return false;
		}
	}

	@Override
	public boolean submitDataToWorkers(@NonNull Backlog backlog, @NonNull ExportVariables exportVariables) throws DataAccessException {
		boolean useSpecificBSNrs = shouldUseSpecificBSNRs(exportVariables.bSNRs());
		// The placeholder count comes from the set size. populateStatementWithBSNRs then binds
		// exactly one value per element, starting at index 1, so both must see the same set.
		String sql = sqlBuilder.buildSQLStatementForFullDataRetrieval(useSpecificBSNrs, exportVariables.bSNRs().size());

		try(Connection connection = DaoConnectionPool.getInstance().getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(sql)
		) {
			if(useSpecificBSNrs) populateStatementWithBSNRs(preparedStatement, exportVariables.bSNRs());
			preparedStatement.setFetchSize(DerbySQLBuilder.FETCH_LIMIT);

			// execute() returns false when the first result is not a result set. That case counts
			// as "nothing submitted" rather than as an error.
			if(!preparedStatement.execute()) return false;
			try(ResultSet resultSet = preparedStatement.getResultSet()) {
				submitData(backlog, resultSet);
			}
		} catch (DaoException | SQLException | NullPointerException ex) {
			Logger.getInstance().error(this, "Database / SQL error during data submission: " + ex.getMessage(), ex);
			throw new DataAccessException("Datenbankfehler w\u00e4hrend der Datenlesung.", ex);
		} catch (InterruptedException ex) {
			Logger.getInstance().info(this, "Data submission thread was interrupted.", ex);
			Thread.currentThread().interrupt();
			return false;
		} finally {
			// wrapUp runs on every exit path, including errors and interruption, so the backlog is
			// always closed once submission ends.
			backlog.wrapUp();
		}
		return true;
	}

	private void populateStatementWithBSNRs(@NonNull PreparedStatement preparedStatement, @NonNull Set<String> bSNrs) throws SQLException {
		int index = 1;
		for(String bSNr : bSNrs) {
			preparedStatement.setString(index++, bSNr);
		}
	}

	/**
	 * Submits data from the result set to the worker threads in the provided backlog.
	 * Will decode BLOB data using the provided {@link Blobber}.
	 * Tries to handle all errors gracefully and adds an {@code ExportResult} for each error to the backlog.
	 *
	 * @param backlog The backlog to add tasks to.
	 * @param resultSet The result set containing the data.
	 * @throws SQLException If there is an error reading from the result set.
	 * @throws InterruptedException If the thread is interrupted while submitting tasks.
	 */
	private void submitData(@NonNull Backlog backlog, @NonNull ResultSet resultSet) throws SQLException, InterruptedException {
		while (resultSet.next()) {
			// Checked once per row, so an interrupt stops submission before the next task is
			// queued.
			if(Thread.currentThread().isInterrupted()) {
				throw new InterruptedException("Data submission interrupted during result set iteration.");
			}

			// A fresh array is made for every row, so the error handler below sees only this row's
			// values. Columns not yet read stay null and fall back to defaults in
			// tryGetDocumentationID and tryGetDisplayName.
			Object[] objects = new Object[DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS];
			try {
				for(int i = 0; i < DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS; i++) {
					// JDBC columns are 1-based, so array slot i holds column i+1. The ArgNames
					// indices must follow the column order of the generated SELECT.
					Object obj = resultSet.getObject(i+1);
					objects[i] = blobber.isBlob(obj) ? blobber.decodeBlob(obj) : obj;
				}
				backlog.submitTask(new DMPExportTask(objects));
			} catch (SQLException | NullPointerException | DataAccessException | RejectedExecutionException ex) {
				String docID = tryGetDocumentationID(objects);
				String displayName = tryGetDisplayName(objects);
				// Uses a generic message when the exception carries none or only whitespace.
				String errorMessage = (ex.getLocalizedMessage() != null && !ex.getLocalizedMessage().isBlank())
						? ex.getLocalizedMessage()
						: "Unbekannter Fehler w\u00e4hrend der Datenverarbeitung.";

				ExportResult errorExportResult = new ExportResult(true, docID, displayName, errorMessage, "");
				backlog.addFutureDirectly(CompletableFuture.completedFuture(errorExportResult));
			}
		}
	}


	@Override
	public int getMultiThreadLimit() {
		try{
			// At least 1, even if the pool reports zero or a negative size.
			return Math.max(1, dalHandler.getConnectionPool().getMaxConnections());
		}catch (DaoException ex){
			Logger.getInstance().warn(this, "Could not get connection pool size. Reason: " + ex.getMessage(), ex);
			// Falls back to single-threaded export when the pool size cannot be read.
			return 1;
		}
	}

	/**
	 * Converts the raw data from the database into an object for further processing.
	 *
	 * @param data The raw data from the database.
	 * @return The converted object.
	 * @throws IllegalArgumentException If the provided data array has the wrong length.
	 */
	@Override
	@NonNull
	public FullExportData convertToExportableData(@NonNull Object[] data) throws IllegalArgumentException, OldInvalidDocumentationException {
		// Every index below assumes the full column set. A shorter array would otherwise fail with
		// an index error instead of this message.
		if (data.length != DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS) {
			Logger.getInstance().error(this, "Data array length mismatch. Expected: " +
					DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS + ", Actual: " + data.length);
			throw new IllegalArgumentException("Datenbank liefert unvollst\u00e4ndige Daten.");
		}

		// The state is checked before any other field is read, so invalid documentations throw
		// before the patient UUID lookup.
		String state = nullSafeCast(data[DerbySQLBuilder.ArgNames.DOCUMENTATION_STATE.index()], "").trim();
		verifyDocumentationState(data, state);

		FullExportData.FullExportDataBuilder builder = FullExportData.builder();
		builder.tenantIdentifier(nullSafeCast(data[DerbySQLBuilder.ArgNames.TENANT_IDENTIFIER.index()], "").trim());
		builder.orgUnitIdentifier(nullSafeCast(data[DerbySQLBuilder.ArgNames.ORG_UNIT_IDENTIFIER.index()], "").trim());

		String lanr = nullSafeCast(data[DerbySQLBuilder.ArgNames.LANR.index()], "").trim();
		String physicianId = nullSafeCast(data[DerbySQLBuilder.ArgNames.PRACTITIONER_IDENTIFIER.index()], "").trim();

		builder.lanr(lanr);
		builder.bsnr(nullSafeCast(data[DerbySQLBuilder.ArgNames.BSNR.index()], "").trim());
		builder.patientIdentifier(patientIdFinder.getPatientUUID(getPatientKey(data)));
		// Falls back to the LANR when no practitioner identifier is present.
		builder.practitionerIdentifier(physicianId.isBlank() ? lanr : physicianId);
		builder.documentationIdentifier(nullSafeCast(data[DerbySQLBuilder.ArgNames.DOCUMENTATION_IDENTIFIER.index()], "").trim());
		builder.dmpCase(nullSafeCast(data[DerbySQLBuilder.ArgNames.DMP_CASE.index()], "").trim());
		builder.created(nullSafeCast(data[DerbySQLBuilder.ArgNames.CREATED.index()], DEFAULT_DATE));
		builder.dispatched(nullSafeCast(data[DerbySQLBuilder.ArgNames.DISPATCHED.index()], DEFAULT_DATE));
		builder.recallInterval(nullSafeCast(data[DerbySQLBuilder.ArgNames.RECALL_INTERVAL.index()], "").trim());
		builder.kbvXML(nullSafeCast(data[DerbySQLBuilder.ArgNames.KBV_XML.index()], "").trim());

		// Counts as signed only if the date is strictly after 1800-01-01. A null date falls back
		// to that default and yields false.
		builder.participationDeclarationSigned(DEFAULT_DATE.before(nullSafeCast(data[DerbySQLBuilder.ArgNames.SIGNED.index()], DEFAULT_DATE)));
		builder.dmpModuleType(ModuleMapping.map(
				nullSafeCast(data[DerbySQLBuilder.ArgNames.DMP_MODULE_NUMBER.index()], 0),
				nullSafeCast(data[DerbySQLBuilder.ArgNames.DOCUMENTATION_TYPE.index()], "").trim()
		));
		return builder.build();
	}

	private void verifyDocumentationState(@NonNull Object[] data, String state) throws OldInvalidDocumentationException {
		if (VALID_DOCUMENTATION_STATES.contains(state)) return;
		String displayName = tryGetDisplayName(data);

		// A documentation that is not complete is handled in one of two ways. Inside the grace
		// period it is reported as an error through IllegalArgumentException. After the grace
		// period it is skipped through OldInvalidDocumentationException.
		if (!hasGracePeriodPassed(nullSafeCast(data[DerbySQLBuilder.ArgNames.CREATED.index()], DEFAULT_DATE))) {
			Logger.getInstance().error(this, "Found documentation with invalid DOCUMENTATION_STATE: " + displayName);
			throw new IllegalArgumentException(displayName + " enth\u00e4lt Fehler, ist aber noch innerhalb der 52 Tage Nachbesserungsfrist!");
		}
		else {
			Logger.getInstance().info(this, "Ignoring old invalid documentation: " + displayName);
			throw new OldInvalidDocumentationException(displayName);
		}
	}

	@NonNull
	protected CompositePatientKey getPatientKey(@NonNull Object[] data) {
		CompositePatientKey.CompositePatientKeyBuilder builder = CompositePatientKey.builder();
		builder.lastName(nullSafeCast(data[DerbySQLBuilder.ArgNames.LASTNAME.index()], "").trim());
		builder.firstName(nullSafeCast(data[DerbySQLBuilder.ArgNames.FIRSTNAME.index()], "").trim());
		builder.birthDate(nullSafeCast(data[DerbySQLBuilder.ArgNames.BIRTHDATE.index()], DEFAULT_DATE));
		builder.insuranceIk(nullSafeCast(data[DerbySQLBuilder.ArgNames.INSURANCE_IK.index()], "").trim());
		builder.insuranceNumber(nullSafeCast(data[DerbySQLBuilder.ArgNames.INSURANCE_NUMBER.index()], "").trim());

		return builder.build();
	}

	@NonNull
	@Override
	public String tryGetDocumentationID(@NonNull Object[] data) {
		// Returned when the array has the wrong length, the ID is blank or null, or the cast
		// fails.
		String result = "[UNKNOWN_ID]";
		try{
			if (data.length == DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS) {
				String casted = nullSafeCast(data[DerbySQLBuilder.ArgNames.DOCUMENTATION_IDENTIFIER.index()], "");
				if(!casted.isBlank()) result = casted;
			}
		} catch (Exception ignored) {}

		return result;
	}

	@NonNull
	@Override
	public String tryGetDisplayName(@NonNull Object[] data){
		String result = "[Fehler beim Namenserhalt]";
		try {
			if (data.length == DerbySQLBuilder.ArgNames.NUMBER_OF_ARGS) {
				String lastname = nullSafeCast(data[DerbySQLBuilder.ArgNames.LASTNAME.index()], "").trim();
				String firstName = nullSafeCast(data[DerbySQLBuilder.ArgNames.FIRSTNAME.index()], "").trim();
				EDmpModuleType module = ModuleMapping.map(
						nullSafeCast(data[DerbySQLBuilder.ArgNames.DMP_MODULE_NUMBER.index()], 0),
						nullSafeCast(data[DerbySQLBuilder.ArgNames.DOCUMENTATION_TYPE.index()], "").trim()
				);

				// A name is built only if the first or the last name is non-blank. Otherwise the
				// placeholder text is kept.
				if (!(lastname.isBlank() && firstName.isBlank())) {
					result = lastname + ", " + firstName + ": " + module.getFileEnding();
				}
			}
		} catch (IllegalArgumentException ignored) {}

		return result;
	}

	/**
	 * Tries to cast the given object into the type of the provided default value.
	 * If the given value is {@code null}, the default value is returned.
	 *
	 * @param value The object to cast.
	 * @param defaultValue The default value to return if the value is {@code null}.
	 * @return Either the value, converted to the type of the default value, or the default value itself.
	 * @param <R> The type of the default value.
	 * @throws IllegalArgumentException If the default value is a primitive type or the value is not of the default value's type.
	 */
	@SuppressWarnings("unchecked")
	@NonNull
	private <R> R nullSafeCast(Object value, @NonNull R defaultValue) throws IllegalArgumentException {
		Class<? extends R> clazz = (Class<? extends R>) defaultValue.getClass();
		if (clazz.isPrimitive()) {
			throw new IllegalArgumentException("Primitive types are not supported: " + clazz.getName() +
					". Use their wrapper classes instead (e.g. Integer.class for int).");
		}

		return tryCast(value, defaultValue, clazz);
	}

	@SuppressWarnings("unchecked")
	private static <R> R tryCast(Object value, R defaultValue, Class<? extends R> clazz) {
		R result;
		if (value == null) {
			result = defaultValue;
		} else if (!clazz.isInstance(value)) {
			throw new IllegalArgumentException("Cannot cast object of type " + value.getClass().getName() + " to type " + clazz.getName());
		} else {
			result = clazz.cast(value);
		}

		return result;
	}


	@Override
	public boolean doesBSNRExist(@NonNull String bSNr) {
		try {
			String sql = sqlBuilder.buildBSNRCheckSQL(bSNr);
			// The BSNR exists only if the first row holds a non-null BSNR column.
			return queryBSNR(sql)!=null;
		} catch (IllegalArgumentException ignored) {
			Logger.getInstance().error(this, "Invalid BSNR format: " + bSNr);
			return false;
		} catch (Exception ex){
			Logger.getInstance().error(this, "Could not verify BSNR: " + bSNr + ": " + ex.getMessage(), ex);
			return false;
		}
	}

	private static String queryBSNR(@NonNull String sql) throws SQLException, DaoException {
		String result = null;
		try(Connection connection = DaoConnectionPool.getInstance().getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			ResultSet resultSet = preparedStatement.executeQuery()
		){
			if(resultSet.next()){
				// The column is looked up by the enum constant's name.
				result = resultSet.getString(DerbySQLBuilder.ArgNames.BSNR.name());
			}
		}
		return result;
	}

	/**
	 * Returns {@code true} if the given set of BSNRs represents a request for a specific list of BSNRs,
	 * i.e. if the set is not empty and does not contain the {@link #ALL_CACHE_KEY} value.
	 *
	 * @param bSNrs the set of BSNRs to check
	 * @return {@code true} if the set of BSNRs represents a request for a specific list of BSNRs
	 */
	private boolean shouldUseSpecificBSNRs(@NonNull Set<String> bSNrs) {
		// Both an empty set and any set containing the "ALL" marker, even alongside real BSNRs,
		// select all BSNRs.
		return !bSNrs.isEmpty() && !bSNrs.contains(ALL_CACHE_KEY.iterator().next());
	}

	@Override
	public long getTotalWorkEstimate(@NonNull Set<String> bSNrs, boolean forceRead) throws DataAccessException {
		boolean useSpecificBSNRs = shouldUseSpecificBSNRs(bSNrs);
		// Every request meaning "all" shares the ALL_CACHE_KEY entry. Specific requests are keyed
		// by the caller's own set, so that set must not be modified afterwards or later lookups
		// miss.
		Set<String> keyForCache = useSpecificBSNRs ? bSNrs : ALL_CACHE_KEY;

		// forceRead skips the cached value and overwrites it with a fresh count.
		if(!forceRead && totalEstimatedWorkCache.get(keyForCache) != null) {
			return totalEstimatedWorkCache.get(keyForCache);
		}

		String sql = sqlBuilder.buildSimpleDocumentationCountStatement(useSpecificBSNRs, keyForCache.size());
		try (Connection connection = DaoConnectionPool.getInstance().getConnection();
			 PreparedStatement preparedStatement = connection.prepareStatement(sql)
		) {
			if (useSpecificBSNRs) populateStatementWithBSNRs(preparedStatement, keyForCache);
			if(!preparedStatement.execute()) {
				Logger.getInstance().error(this, "Could not get total work estimate, statement execution failed.");
				throw new DataAccessException("Fehler beim Ermitteln der Gesamtanzahl der zu exportierenden Dokumentationen: " +
						"Abfrage konnte nicht ausgef\u00fchrt werden.");
			}

			try(ResultSet resultSet = preparedStatement.getResultSet()) {
				if (!resultSet.next()) {
					Logger.getInstance().error(this, "Could not get total work estimate, no result returned.");
					throw new DataAccessException("Fehler beim Ermitteln der Gesamtanzahl der zu exportierenden Dokumentationen: " +
							"Keine Ergebnisse zur\u00fcckgegeben.");
				}

				// The count is taken from the first column of the first row.
				totalEstimatedWorkCache.put(keyForCache,  resultSet.getLong(1));
				return totalEstimatedWorkCache.get(keyForCache);
			}
		} catch (DataAccessException ex) {
			throw new DataAccessException(ex.getMessage(), ex);
		} catch (Exception ex) {
			Logger.getInstance().error(this, "Could not get total work estimate, because: " + ex.getMessage(), ex);
			throw new DataAccessException("Fehler beim Ermitteln der Gesamtanzahl der zu exportierenden Dokumentationen: " +
					ex.getLocalizedMessage() + ". (" + ex.getClass().getSimpleName() + ")", ex);
		}
	}

	/**
	 * Sets up the patient ID mapping by reading the patient ID file given in the export variables
	 * with a {@link PatientIDReader}.
	 *
	 * @param exportVariables The export settings, providing the path of the patient ID file.
	 * @throws DataAccessException If there is an error reading the file or parsing its content.
	 */
	@Override
	public void preRunSetup(@NonNull ExportVariables exportVariables) throws DataAccessException {
		try {
			new PatientIDReader(new PatientMappingJsonReader()).parseIDs(Path.of(exportVariables.patientIdPath()));
		} catch (ParseException | IOException ex) {
			Logger.getInstance().error(this, "Could not setup patient ID mapping, because: " + ex.getMessage(), ex);
			throw new DataAccessException("Fehler beim Einlesen der Patienten-ID-Zuordnung: " + ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Retrieves a list of BSNRs and practice names from the database.
	 *
	 * @param activeOnly {@code true} if only BSNRs that are marked as active should be returned.
	 * @return A list of BSNRs and corresponding practice names.
	 * @throws DataAccessException If there is an error retrieving the data from the database.
	 */
	@Override
	@NonNull
	public List<String> getBSNRsAndPracticeNames(boolean activeOnly) throws DataAccessException {
		// Results are cached per activeOnly flag for the lifetime of this instance and are never
		// refreshed. The cached list instance itself is returned.
		List<String> cached = bSNrCaches.get(activeOnly);
		if(cached != null) return cached;
		List<String> result = new ArrayList<>();

		String sql = sqlBuilder.buildBSNRsAndPracticeNamesSQL(activeOnly);
		try(Connection connection = DaoConnectionPool.getInstance().getConnection()) {
			try(PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
				try(ResultSet resultSet = preparedStatement.executeQuery()) {
					while (resultSet.next()) {
						// Each entry has the form "BSNR - practicename".
						result.add(resultSet.getString(DerbySQLBuilder.ArgNames.BSNR.name())
								+ " - " + resultSet.getString("practicename"));
					}
				}
			}
		} catch (DaoException | SQLException ex) {
			Logger.getInstance().error(this, "Could not retrieve BSNRs: " + ex.getMessage(), ex);
			throw new DataAccessException("Fehler beim Abrufen der BSNRs: " + ex.getLocalizedMessage(), ex);
		}

		// Stored only after a complete successful read, so a failed query leaves no partial entry.
		bSNrCaches.put(activeOnly, result);
		return result;
	}
}
