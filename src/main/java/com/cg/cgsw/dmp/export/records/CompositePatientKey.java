package com.cg.cgsw.dmp.export.records;

import java.sql.Date;

import lombok.Builder;
import lombok.NonNull;

/**
 * A Patient record key.
 */
@Builder
public record CompositePatientKey(@NonNull String lastName,
                                  @NonNull String firstName,
                                  @NonNull Date birthDate,
                                  @NonNull String insuranceIk,
                                  @NonNull String insuranceNumber) {
}
