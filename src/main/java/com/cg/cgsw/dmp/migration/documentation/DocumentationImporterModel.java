package com.cg.cgsw.dmp.migration.documentation;

import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.ImportTool;
import com.cg.cgsw.dmp.migration.protocols.MigrationExportProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * The DAO class to update the database <br>
 *
 */
public class DocumentationImporterModel {
	
	/** The DAO to access the database */
	private IDalHandler DALHANDLER;
	/** The session ID for this document. */
	private String sessionId;
	
	/** The path to the DMP 4 archive */
	private String archivePath;
	
    /**
	 * Constructor for an object with a session ID, archive path and database access object.
     * 
     * @param sessionId The session ID.
     * @param archivePath The path to the DMP 4 archive.
     * @param DALHANDLER The DAL to access the database with.
	 */
    public DocumentationImporterModel(String sessionId, String archivePath, IDalHandler DALHANDLER) {
    	this.sessionId = sessionId;
    	this.archivePath = archivePath;
    	this.DALHANDLER = DALHANDLER;
    }
    
	/**
     * Saves the dispatched xml file of the documentation to the database.
     * @param dto the documentation whose dispatched xml file is saved.
     * @param importTool the import tool whose protocol receives warnings.
	 * @throws IOException 
     */	
	public boolean saveDocumentationXml(DtoDocumentation dto, ImportTool importTool) throws IOException {
		// The result starts true and is combined with &=, so one failed save makes the whole call
		// return false while later modules are still tried.
		boolean returnValue = true;
		
		Collection<EDmpModule> modules = ModuleMapping.map(dto.getDocumentModules());
		
		// The same dispatch file is saved once for each specific module. GENERAL and MULTI are
		// skipped.
		for(EDmpModule module : modules) {
			//ignore Multi and General modules
			if(!module.equals(EDmpModule.GENERAL) && !module.equals(EDmpModule.MULTI)) {
				
				String xmlKBVFileFromDMP4 = dto.getOld_dispatch_file();
				if(!xmlKBVFileFromDMP4.isEmpty()) {
					// The file name is resolved relative to the archive path.
					File docXml = new File(archivePath + File.separator + xmlKBVFileFromDMP4);
					
					if(docXml != null && docXml.exists()) {
			            
						returnValue &= DALHANDLER.DocumentationDal_saveExportFile(
								dto.getDocumentNumber(), module, docXml);
						
			            // Once a save has failed, returnValue stays false, so later successful
			            // saves are no longer logged.
			            if(returnValue) {
		            		Logger.getInstance().info(this, "Successfully saved dispatched xml file: " + docXml.getName());
			            }
					} else {
						// A missing file only adds a warning to the log and protocol; it does not
						// make the method return false.
						Logger.getInstance().warn(this, "Could not find the archive file: " + docXml.getAbsolutePath() 
						+ ". No redispatch is possible");
						
						importTool.getProtocol().addToProtocol(MigrationExportProtocol.EProtocolType.WARNING, docXml.getName(), 
								"Keine Versanddatei vorhanden", 
								"Die Versanddatei " + docXml.getName() + " fehlt, daher kann dafür kein Wiederversand erstellt werden.", 
								importTool);
					}
				} else {
					// An empty file name is logged at debug level only, with no protocol entry.
					Logger.getInstance().debug(this, "No xml kbv file for documentation: " + dto.getDocumentNumber());
				}
			}
		}
		
		return returnValue;
	}
		
	/**
     * Saves the dispatch list to the database.
     * @param dto the dispatch protocol to save to the database.
     */	
	public boolean saveDispatchList(DtoDocumentationDispatchProtocol dto) {
		return DALHANDLER.DocumentationDal_insertDispatchList(dto, null, null, null);
	}
	
	/**
     * Sets all Modules that are deactivated inside of the case section of the kbv file to inactive.
     * @param patientId 
     * @param enrolledModules a {@link Collection} of 
     * {@link EnrolledModule} of inactive modules inside o the kbv case section
     */
	public void setModulesInactive(String patientId, Collection<EnrolledModule> enrolledModules) {
		// The collection is passed on as given; per the method comment it holds the inactive
		// modules.
		DALHANDLER.DocumentationDal_enrollModules(patientId, enrolledModules);
	}
}
