package com.dalnovex.accounting.fm.model;

import java.util.Date;

import lombok.Data;

/**
 * 按频率计算日期的参数：起算日、频率、处理日与月末检查标志
 */
@Data
public class FmFreqDayModel {

    /**
     * 起算日
     */
    private Date caleDate;
    /**
     * 频率：D日、W周、M月、Q季、H半年、Y年，前或后可带期数(如3M、M1)；以L结尾(ML、QL、YL)或YH为取月末
     */
    private String periodFreq;
    /**
     * 处理日：按月的频率取当月该日(超出月末取月末)；给出日期数字(yyyyMMdd)时取其日
     */
    private Integer ddDay;
    /**
     * 月末检查：非N时，起算日为月末则结果取月末
     */
    private String endDateCheck;
}
