/*
 * Collects per-practice import counts in call order and hands the list to TotalProtocolCreator to
 * write the combined protocol file. Entries stay for the instance's lifetime, so each
 * createTotalProtocol call writes every practice added so far.
 */
package com.cg.cgsw.dmp.migration.protocols;

import com.cg.cgsw.dmp.migration.protocols.entities.ProtocolContentForPractice;
import com.cg.cgsw.dmp.migration.protocols.entities.TotalProtocolContent;
import com.cg.cgsw.dmp4.Dmp4Locator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TotalProtocolDataAggretator {

	List<TotalProtocolContent> contentList = new ArrayList<TotalProtocolContent>();
	Dmp4Locator dmp4 = new Dmp4Locator();

	public TotalProtocolDataAggretator() {

	}

	/**
	 * A repeated practice name is not merged; it adds a second entry.
	 */
	public void addMigrationProtocol(String currentPracticeName, ProtocolContentForPractice importedContent) {
		contentList.add(new TotalProtocolContent(currentPracticeName, importedContent));
	}

	public File createTotalProtocol(File totalProtocol) throws IOException {
		TotalProtocolCreator creator = new TotalProtocolCreator();
		return creator.createTotalProtocol(totalProtocol, contentList);
	}

}
