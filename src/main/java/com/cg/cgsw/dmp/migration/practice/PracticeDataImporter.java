package com.cg.cgsw.dmp.migration.practice;

import com.cg.cgsw.addon.dal.CommonFunctions;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.dmp.migration.ImportTool;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Abstract superclass for each automated import procedure.
 */
public abstract class PracticeDataImporter extends CommonFunctions {
    
    protected ImportTool importTool;
    protected IDalHandler dalhandler;
    
    /** Stores the import tool and DAL handler for use by each implementation. */
    public PracticeDataImporter(ImportTool importTool, IDalHandler dalhandler) {
        this.importTool = importTool;
        this.dalhandler = dalhandler;
    }

    /**
     * Execute the XML import action.
     * @param document the doc in which the import data is contained 
     */    
    abstract public void run(Document document);
    
    /**
     * Helper for receiving text from child elements.
     */
    protected String getText(Element parent,String childname) {
        // getChildText yields null when the child is absent. Returning an empty string instead
        // lets callers such as parseStreet call isEmpty without a null check.
        String text = parent.getChildText(childname);
        if (text==null) {
            return "";
        } else {
            return text; 
        }
    }
    
}
