/*
 * Keeps two-way maps between enum constants and their display labels for optimization parameter
 * types, calibration types, chart data types and flow chart usages. All maps are filled once in
 * the static initializer. Every getter is a plain HashMap lookup, so an unknown key yields null.
 * Flow chart usage labels come from flowChartsUsageLabel for each enum constant. All other labels
 * come from message constants.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.FlowChartsUsage;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;

import java.util.HashMap;

/**
 * Provides methods to obtain UI labels depending on enums.
 * 
 */
public class UILabelsProvider {

	/**
	 * Each pair of maps holds mirrored entries. A new constant must be added in both directions,
	 * or lookups work one way only.
	 */
	private static HashMap<String, OptimizationParamTypeEnum> optimizationTypeByLabel = new HashMap<String, OptimizationParamTypeEnum>();
	private static HashMap<OptimizationParamTypeEnum, String> labelByOptimizationType = new HashMap<OptimizationParamTypeEnum, String>();
	private static HashMap<String, Calibration.CalibrationType> calibrationTypeByLabel = new HashMap<String, Calibration.CalibrationType>();
	private static HashMap<Calibration.CalibrationType, String> labelByCalibrationType = new HashMap<Calibration.CalibrationType, String>();
	private static HashMap<String, ChartData.ChartDataType> chartDataTypeByLabel = new HashMap<String, ChartData.ChartDataType>();
	private static HashMap<ChartData.ChartDataType, String> labelByChartDataType = new HashMap<ChartData.ChartDataType, String>();
	private static HashMap<String, FlowChartsUsage> flowChartsUsageByLabel = new HashMap<String, FlowChartsUsage>();
	private static HashMap<FlowChartsUsage, String> labelByFlowChartsUsage = new HashMap<FlowChartsUsage, String>();
	
	static {
		// If two message constants had the same text, the later put would win in this map. The
		// reverse map would still hold both.
		optimizationTypeByLabel.put(Messages2.LABEL_BOOLEAN, OptimizationParamTypeEnum.BOOLEAN);
		optimizationTypeByLabel.put(Messages2.LABEL_CONTINUOUS, OptimizationParamTypeEnum.CONTINUOUS);
		optimizationTypeByLabel.put(Messages2.LABEL_DESIGN, OptimizationParamTypeEnum.DESIGN);
		optimizationTypeByLabel.put(Messages2.LABEL_DISCRETE, OptimizationParamTypeEnum.DISCRETE);
		optimizationTypeByLabel.put(Messages2.LABEL_FIXED, OptimizationParamTypeEnum.FIXED);
		optimizationTypeByLabel.put(Messages2.LABEL_INTEGER, OptimizationParamTypeEnum.INTEGER);
		
		labelByOptimizationType.put(OptimizationParamTypeEnum.BOOLEAN, Messages2.LABEL_BOOLEAN);
		labelByOptimizationType.put(OptimizationParamTypeEnum.CONTINUOUS, Messages2.LABEL_CONTINUOUS);
		labelByOptimizationType.put(OptimizationParamTypeEnum.DESIGN, Messages2.LABEL_DESIGN);
		labelByOptimizationType.put(OptimizationParamTypeEnum.DISCRETE, Messages2.LABEL_DISCRETE);
		labelByOptimizationType.put(OptimizationParamTypeEnum.FIXED, Messages2.LABEL_FIXED);
		labelByOptimizationType.put(OptimizationParamTypeEnum.INTEGER, Messages2.LABEL_INTEGER);
		
		calibrationTypeByLabel.put(Messages2.LABEL_CALIBRATION_PRIMARY, Calibration.CalibrationType.PRIMARY);
		calibrationTypeByLabel.put(Messages2.LABEL_CALIBRATION_SECONDARY, Calibration.CalibrationType.SECONDARY);
		
		labelByCalibrationType.put(Calibration.CalibrationType.PRIMARY, Messages2.LABEL_CALIBRATION_PRIMARY);
		labelByCalibrationType.put(Calibration.CalibrationType.SECONDARY, Messages2.LABEL_CALIBRATION_SECONDARY);
		
		chartDataTypeByLabel.put(Messages2.LABEL_CHART_DATA_PRIMARY, ChartData.ChartDataType.PRIMARY);
		chartDataTypeByLabel.put(Messages2.LABEL_CHART_DATA_SECONDARY, ChartData.ChartDataType.SECONDARY);
		
		labelByChartDataType.put(ChartData.ChartDataType.PRIMARY, Messages2.LABEL_CHART_DATA_PRIMARY);
		labelByChartDataType.put(ChartData.ChartDataType.SECONDARY, Messages2.LABEL_CHART_DATA_SECONDARY);
		
		// Walks every FlowChartsUsage constant, so new constants get entries automatically. Their
		// labels still come from the switch below.
		for (FlowChartsUsage usage : FlowChartsUsage.values()) {
			String label = flowChartsUsageLabel(usage);
			flowChartsUsageByLabel.put(label, usage);
			labelByFlowChartsUsage.put(usage, label);
		}
	}

    public static String getLabelByOptimizationParamType(OptimizationParamTypeEnum opte) {
        // HashMap accepts a null key, so a null argument returns null here rather than throwing.
        return labelByOptimizationType.get(opte);
    }

    public static OptimizationParamTypeEnum getOptimizationParamTypeByLabel(String label) {
        // Matches by exact string equality, so case and surrounding whitespace must match the
        // message text.
        return optimizationTypeByLabel.get(label);
    }

	public static String getLabelByCalibrationType(Calibration.CalibrationType ct) {
		return labelByCalibrationType.get(ct);
	}
	
	public static Calibration.CalibrationType getCalibrationTypeByLabel(String label) {
		return calibrationTypeByLabel.get(label);
	}

	public static String getLabelByChartDataType(ChartData.ChartDataType ct) {
		return labelByChartDataType.get(ct);
	}
	
	public static ChartData.ChartDataType getChartDataTypeByLabel(String label) {
		return chartDataTypeByLabel.get(label);
	}
	
	private static String flowChartsUsageLabel(FlowChartsUsage usage) {
		// The default branch gives the train label to every constant not listed, including any
		// added later.
		switch (usage) {
			case ENTITY:
				return UiMessages.flowChartsUsageEntity;
			case RESOURCE_UNIT:
				return UiMessages.flowChartsUsageResourceUnit;
			case PED:
				return UiMessages.flowChartsUsagePed;
			case RAIL_CAR:
				return UiMessages.flowChartsUsageRailCar;
			default:
				return UiMessages.flowChartsUsageTrain;
		}
	}

	/**
	 * Returns null for a null argument.
	 */
	public static String getLabelByFlowChartsUsage(FlowChartsUsage usage) {
		return usage == null ? null : labelByFlowChartsUsage.get(usage);
	}

	/**
	 * Looks up by exact string equality; anything else gives null.
	 */
	public static FlowChartsUsage getFlowChartsUsageByLabel(String label) {
		return flowChartsUsageByLabel.get(label);
	}
}
