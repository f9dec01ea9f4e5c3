package com.melsavio.grow.data.bean;

import java.util.List;

/** The 21 steps of a target: -1 no step yet, else the share of that day's habits punched. */
public class TargetStepInfo {
    public List<Float> stepProgressData;
}
