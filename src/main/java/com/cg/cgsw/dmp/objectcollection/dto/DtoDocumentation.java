/*
 * Mutable container for one documentation: header identifiers, a map of its module entries, and
 * one sub-object per form section for each programme. Every section field is created when the
 * object is built, so callers can chain getters such as d.getAdminState().getLatestCreated(), as
 * NewRecertificationHelper does, without null checks, as long as no setter is handed null. Module
 * entries are keyed by Integer and read back through getState. The enum view of the modules comes
 * from ModuleMapping.map over that same map, on every call. Apart from that delegation the class
 * holds data only.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.documentation.AdjuvanteBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AdminData;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AdminState;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisAb;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisAll;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisBkPnp;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisCopd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisDm2;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.AnamnesisKhk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.ConsultingBkVd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.CurrentStateBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationEnd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.EducationAb;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.EducationCopd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.EducationDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.EducationKhk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.EventsBkVd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.FernmetastasenBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.LokoregionaerenBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.MedicamentAb;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.MedicamentCopd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.MedicamentDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.MedicamentDm2;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.MedicamentKhk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.RelevantAb;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.RelevantCopd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.RelevantDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.RelevantDm2;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.RelevantKhk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TherapyBkVd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TherapyOtherBk;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TherapyStateBkVd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanAb;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanAll;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanCopd;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanDm2;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.TreatmentplanKhk;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One documentation, created by the data-access layer. Every sub-object is non-null.
 */
@Getter
@Setter
public class DtoDocumentation {
	private String documentId;
	private String documentNumber;
	private String patientId;
	private String bsnr;
	/**
	 * NewRecertificationHelper parses this as yyyy.MM.dd, but only when adminState.latestCreated
	 * is null, empty or unparsable; if both dates fail to parse, its check returns false.
	 */
	private String signedDate;
	/**
	 * A LinkedHashMap keeps modules in the order they were put, so iteration follows insertion
	 * order; putting a second entry under the same key replaces the first. The Integer key is kept
	 * apart from DtoDocumentationModul.moduleNumber, which is a String, and nothing here keeps the
	 * two in step.
	 */
	private Map<Integer, DtoDocumentationModul> documentModules = new LinkedHashMap<>();
	/**
	 * Both old file names default to the empty string, not null, so callers can test isEmpty
	 * directly.
	 */
	private String old_dispatch_file = "";
	private String old_xml_file = "";

	/**
	 * adjuvanteBk and adjuvanteBkPnp are two separate instances of one class, so writing one never
	 * changes the other; the same holds for the currentStateBk, fernmetastasenBk,
	 * lokoregionaerenBk and therapyOtherBk pairs.
	 */
	private AdjuvanteBk adjuvanteBk = new AdjuvanteBk();
	private AdjuvanteBk adjuvanteBkPnp = new AdjuvanteBk();
	private AdminData adminData = new AdminData();
	/**
	 * Must stay non-null: NewRecertificationHelper calls getAdminState().getLatestCreated()
	 * without a check, so setting null here makes its date checks throw NullPointerException.
	 */
	private AdminState adminState = new AdminState();
	private AnamnesisAb anamnesisAb = new AnamnesisAb();
	private AnamnesisAll anamnesisAll = new AnamnesisAll();
	/**
	 * AnamnesisBk extends AnamnesisBkPnp, so this object carries the inherited therapy flags too,
	 * yet it is a distinct object from anamnesisBkPnp below.
	 */
	private AnamnesisBk anamnesisBk = new AnamnesisBk();
	private AnamnesisBkPnp anamnesisBkPnp = new AnamnesisBkPnp();
	private AnamnesisCopd anamnesisCopd = new AnamnesisCopd();
	private AnamnesisDm1 anamnesisDm1 = new AnamnesisDm1();
	private AnamnesisDm2 anamnesisDm2 = new AnamnesisDm2();
	private AnamnesisKhk anamnesisKhk = new AnamnesisKhk();
	private ConsultingBkVd consultingBkVd = new ConsultingBkVd();
	private CurrentStateBk currentStateBk = new CurrentStateBk();
	private CurrentStateBk currentStateBkPnp = new CurrentStateBk();
	private DocumentationEnd documentationEnd = new DocumentationEnd();
	private EducationAb educationAb = new EducationAb();
	private EducationCopd educationCopd = new EducationCopd();
	private EducationDm1 educationDm1 = new EducationDm1();
	/**
	 * Reuses the EducationDm1 type but is its own instance, separate from educationDm1.
	 */
	private EducationDm1 educationDm2 = new EducationDm1();
	private EducationKhk educationKhk = new EducationKhk();
	private EventsBkVd eventsBkVd = new EventsBkVd();
	private FernmetastasenBk fernmetastasenBk = new FernmetastasenBk();
	private FernmetastasenBk fernmetastasenBkPnp = new FernmetastasenBk();
	private LokoregionaerenBk lokoregionaerenBk = new LokoregionaerenBk();
	private LokoregionaerenBk lokoregionaerenBkPnp = new LokoregionaerenBk();
	private MedicamentAb medicamentAb = new MedicamentAb();
	private MedicamentCopd medicamentCopd = new MedicamentCopd();
	private MedicamentDm1 medicamentDm1 = new MedicamentDm1();
	private MedicamentDm2 medicamentDm2 = new MedicamentDm2();
	private MedicamentKhk medicamentKhk = new MedicamentKhk();
	private RelevantAb relevantAb = new RelevantAb();
	private RelevantCopd relevantCopd = new RelevantCopd();
	private RelevantDm1 relevantDm1 = new RelevantDm1();
	private RelevantDm2 relevantDm2 = new RelevantDm2();
	private RelevantKhk relevantKhk = new RelevantKhk();
	private TherapyBkVd therapyBkVd = new TherapyBkVd();
	private TherapyOtherBk therapyOtherBk = new TherapyOtherBk();
	private TherapyOtherBk therapyOtherBkPnp = new TherapyOtherBk();
	private TherapyStateBkVd therapyStateBkVd = new TherapyStateBkVd();
	private TreatmentplanAb treatmentplanAb = new TreatmentplanAb();
	private TreatmentplanAll treatmentplanAll = new TreatmentplanAll();
	private TreatmentplanCopd treatmentplanCopd = new TreatmentplanCopd();
	private TreatmentplanDm1 treatmentplanDm1 = new TreatmentplanDm1();
	private TreatmentplanDm2 treatmentplanDm2 = new TreatmentplanDm2();
	private TreatmentplanKhk treatmentplanKhk = new TreatmentplanKhk();

	/**
	 * Returns the entry stored under this number, or null when there is none; the int is boxed to
	 * Integer for the lookup. With entries put under 1 and 3, getState(2) returns null.
	 */
	public DtoDocumentationModul getState(int moduleNumber) {
		return documentModules.get(moduleNumber);
	}

	/**
	 * Hands the whole module map to ModuleMapping.map and returns its result; nothing is cached,
	 * so each call maps the map as it is at that moment.
	 */
	public Collection<EDmpModule> getDocumentModulesEnum() {
		return ModuleMapping.map(documentModules);
	}

	/**
	 * Makes the very same call as getDocumentModulesEnum, so for one map state both return what
	 * that mapping returns.
	 */
	public Collection<EDmpModule> getModules() {
		return ModuleMapping.map(documentModules);
	}
}
