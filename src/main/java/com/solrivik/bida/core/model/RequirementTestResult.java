/*
 * Result of a submitted needs test; EvaluatingFragment opens its href in WebActivity.
 */
package com.solrivik.bida.core.model;

/**
 * 需求测评结果
 */
public class RequirementTestResult extends Result {
    public String href;
    public int analysisType;
}
