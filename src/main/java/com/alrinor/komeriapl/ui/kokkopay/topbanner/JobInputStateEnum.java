/*
 * Five constants naming the job, industry and management input states.
 */
package com.alrinor.komeriapl.ui.kokkopay.topbanner;

public enum JobInputStateEnum {
    JOB_INPUT,
    INDUSTRY_INPUT,
    MANAGEMENT_DIVISION_INPUT,
    MANAGEMENT_PRODUCE_INPUT,
    MANAGEMENT_PLANTING_SCALE;
}
