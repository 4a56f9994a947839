/*
 * Models one operation on accounts, with its text attributes, prices and amounts, several dates,
 * optional source and target accounts, a target position and attached document ids. Two
 * constructors map the same JSON keys onto the fields, one reading a file and one taking a parsed
 * node. Both parse date strings with the shared formatters and fill inputDate and executionDate
 * from operationDate and valueDate when those are null. fromJsonNode builds an array through the
 * node constructor, and the remaining methods are plain accessors.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Operation implements Serializable{
	private static final long serialVersionUID = -738498410163257237L;
	/**
	 * Both formatters are static, so every instance and both constructors share them; the
	 * date-only fields use the first pattern and the timestamp fields use the second.
	 */
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private Long id;
	private String name;
	private String description;
	private String amlStatus;
	private String orderType;
	private String orderDuration;
	private Date inputDate;
	private Date executionDate;
	private Date limitDate;
	private float limitPrice = 0;
	private float stopPrice = 0;
	private Date sentDate;
	private Date cancelDate;
	private String operationStatus;
	private String operationType;
	private String operationTypeCode;
	private String operator;
	private String validator;
	private Account sourceAccount;
	private Account targetAccount;
	private Position targetPosition;
	private float quantity = 0;
	/**
	 * spotRate starts at 1 rather than 0 for objects made with the no-arg constructor; both JSON
	 * constructors overwrite it.
	 */
	private float spotRate = 1;
	private float amount = 0;
	private float price = 0;
	private float billing = 0;
	private Date operationDate;
	private Date valueDate;
	private Date terminationDate;
	/**
	 * Only the node constructor fills this array, and the array may be empty.
	 */
	private Long[] documents;
	private boolean amlBreached = false;
	private String amlReason;
	private float amountManagement = 0;
	
	public Operation() {
		super();
	}
	
	/**
	 * Reads one operation from a file. An IOException or ParseException is rethrown unchecked.
	 * This path does not read "documents", which stays null.
	 */
	public Operation(File jsonFile) {
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			JsonNode node = mapper.readTree(jsonFile);
			
			// Every key read with a bare get must be present, since get returns null for a missing
			// key; a JSON null is accepted only where isNull is checked first.
			this.id 				= node.get("internalId").asLong(); 
			this.name               = node.get("name").asText();
			this.description        = node.get("description").asText();
			this.amlStatus          = node.get("amlStatus").asText();
			this.orderType          = node.get("orderType").asText();
			this.orderDuration      = node.get("orderDuration").asText();
			// These four fields use the date-time pattern, so their text must include a time part
			// to parse; the date-only pattern is used for limitDate.
			this.inputDate          = !node.get("inputDate").isNull() ? dateTimeFormatter.parse(node.get("inputDate").asText()) : null;
			this.executionDate      = !node.get("executionDate").isNull() ? dateTimeFormatter.parse(node.get("executionDate").asText()) : null;
			this.limitDate          = !node.get("limitDate").isNull() ? dateFormatter.parse(node.get("limitDate").asText()) : null;
			// A JSON null price becomes 0; any other value is read as a double and narrowed to
			// float.
			this.limitPrice         = !node.get("limitPrice").isNull() ? new Double(node.get("limitPrice").asDouble()).floatValue() : 0;
			this.stopPrice          = !node.get("stopPrice").isNull() ? new Double(node.get("stopPrice").asDouble()).floatValue() : 0;
			this.sentDate           = !node.get("sentDate").isNull() ? dateTimeFormatter.parse(node.get("sentDate").asText()) : null;
			this.cancelDate         = !node.get("cancelDate").isNull() ? dateTimeFormatter.parse(node.get("cancelDate").asText()) : null;
			this.operationStatus    = node.get("operationStatus").asText();
			this.operationType      = node.get("operationType").asText();
			// Among the text fields, only operationTypeCode may be missing, and it is then null.
			this.operationTypeCode	= node.has("operationTypeCode") ? node.get("operationTypeCode").asText() : null;
			this.billing            = !node.get("billing").isNull() ? new Double(node.get("billing").asDouble()).floatValue() : 0;
			this.amlBreached        = node.get("amlBreached").asBoolean();
			this.amlReason          = node.get("amlReason").asText();
			this.operator           = node.get("operator").asText();
			this.validator          = node.get("validator").asText();
			// Each linked account or position is built only when its key exists and is otherwise
			// left null; Account reads its own nested keys.
			if (node.has("sourceAccount"))
				this.sourceAccount      = new Account(node.get("sourceAccount"));
			if (node.has("targetAccount"))
				this.targetAccount      = new Account(node.get("targetAccount"));
			if (node.has("targetPosition"))
				this.targetPosition = new Position(node.get("targetPosition"));
			this.quantity           = new Double(node.get("quantity").asDouble()).floatValue();
			this.spotRate           = new Double(node.get("spotRate").asDouble()).floatValue();
			this.amount             = new Double(node.get("amount").asDouble()).floatValue();
			// amountMgmt goes through the setter, which only assigns, so the result matches a
			// direct assignment.
			this.setAmountManagement(new Double(node.get("amountMgmt").asDouble()).floatValue());
			this.price              = new Double(node.get("price").asDouble()).floatValue();
			// operationDate and valueDate have no null check, so they must hold parsable date
			// strings.
			this.operationDate      = dateFormatter.parse(node.get("operationDate").asText());
			this.valueDate          = dateFormatter.parse(node.get("valueDate").asText());
			
			// These fallbacks must come after operationDate and valueDate are parsed, or they
			// would copy null; as placed, inputDate and executionDate are never null once
			// construction succeeds.
			if (inputDate == null)
				inputDate = operationDate;
			
			if (executionDate == null)
				executionDate = valueDate;
			
			// terminationDate is parsed after the fallbacks here, which is fine because they do
			// not read it.
			this.terminationDate    = dateFormatter.parse(node.get("terminationDate").asText());
			
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * No file is read, so no IOException can arise and only ParseException is translated.
	 */
	public Operation(JsonNode node) {
		try {

			this.id 				= node.get("internalId").asLong(); 
			this.name               = node.get("name").asText();
			this.description        = node.get("description").asText();
			this.amlStatus          = node.get("amlStatus").asText();
			this.orderType          = node.get("orderType").asText();
			this.orderDuration      = node.get("orderDuration").asText();
			this.inputDate          = !node.get("inputDate").isNull() ? dateTimeFormatter.parse(node.get("inputDate").asText()) : null;
			this.executionDate      = !node.get("executionDate").isNull() ? dateTimeFormatter.parse(node.get("executionDate").asText()) : null;
			this.limitDate          = !node.get("limitDate").isNull() ? dateFormatter.parse(node.get("limitDate").asText()) : null;
			this.limitPrice         = !node.get("limitPrice").isNull() ? new Double(node.get("limitPrice").asDouble()).floatValue() : 0;
			this.stopPrice          = !node.get("stopPrice").isNull() ? new Double(node.get("stopPrice").asDouble()).floatValue() : 0;
			this.sentDate           = !node.get("sentDate").isNull() ? dateTimeFormatter.parse(node.get("sentDate").asText()) : null;
			this.cancelDate         = !node.get("cancelDate").isNull() ? dateTimeFormatter.parse(node.get("cancelDate").asText()) : null;
			this.operationStatus    = node.get("operationStatus").asText();
			this.operationType      = node.get("operationType").asText();
			this.operationTypeCode	= node.has("operationTypeCode") ? node.get("operationTypeCode").asText() : null;
			this.operator           = node.get("operator").asText();
			this.validator          = node.get("validator").asText();
			if (node.has("sourceAccount"))
				this.sourceAccount      = new Account(node.get("sourceAccount"));
			if (node.has("targetAccount"))
				this.targetAccount      = new Account(node.get("targetAccount"));
			if (node.has("targetPosition"))
				this.targetPosition = new Position(node.get("targetPosition"));
			this.quantity           = new Double(node.get("quantity").asDouble()).floatValue();
			this.spotRate           = new Double(node.get("spotRate").asDouble()).floatValue();
			this.amount             = new Double(node.get("amount").asDouble()).floatValue();
			this.price              = new Double(node.get("price").asDouble()).floatValue();
			this.billing            = !node.get("billing").isNull() ? new Double(node.get("billing").asDouble()).floatValue() : 0;
			this.setAmountManagement(new Double(node.get("amountMgmt").asDouble()).floatValue());
			this.amlBreached        = node.get("amlBreached").asBoolean();
			this.amlReason          = node.get("amlReason").asText();
			
			// documents must be present as an array; each element is read with asLong, and an
			// empty array gives an empty Long[].
			ArrayList<Long> documents = new ArrayList<Long>();
			for(JsonNode dNode : node.get("documents")) {
				documents.add(dNode.asLong());
			}
			this.documents			= documents.toArray(new Long[0]);
			
			this.operationDate      = dateFormatter.parse(node.get("operationDate").asText());
			this.valueDate          = dateFormatter.parse(node.get("valueDate").asText());

			// All three required dates are parsed before the fallbacks.
			this.terminationDate    = dateFormatter.parse(node.get("terminationDate").asText());
			
			// Each fallback fires only when the JSON value was null, so an explicit input or
			// execution date is kept.
			if (inputDate == null)
				inputDate = operationDate;
			
			if (executionDate == null)
				executionDate = valueDate;
			
			
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * A null node gives an empty array. A failure on one element propagates.
	 */
	public static Operation[] fromJsonNode(JsonNode node) {
		// Each element goes through the node constructor, and the array order is kept.
		ArrayList<Operation> ops = new ArrayList<Operation>();
		if (node != null) {
			for(JsonNode element : node) {
				ops.add(new Operation(element));
			}
		}
		return ops.toArray(new Operation[0]);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAmlStatus() {
		return amlStatus;
	}

	public void setAmlStatus(String amlStatus) {
		this.amlStatus = amlStatus;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * Not null after either JSON constructor because of the fallback to operationDate; it can be
	 * null after the no-arg constructor or setInputDate(null).
	 */
	public Date getInputDate() {
		return inputDate;
	}

	public void setInputDate(Date inputDate) {
		this.inputDate = inputDate;
	}

	/**
	 * Not null after either JSON constructor because of the fallback to valueDate.
	 */
	public Date getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}

	/**
	 * Null when the JSON value is null.
	 */
	public Date getLimitDate() {
		return limitDate;
	}

	public void setLimitDate(Date limitDate) {
		this.limitDate = limitDate;
	}

	/**
	 * 0 when the JSON value is null.
	 */
	public float getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(float limitPrice) {
		this.limitPrice = limitPrice;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getOrderDuration() {
		return orderDuration;
	}

	public void setOrderDuration(String orderDuration) {
		this.orderDuration = orderDuration;
	}

	public String getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(String operationStatus) {
		this.operationStatus = operationStatus;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	/**
	 * Null when the JSON has no sourceAccount key.
	 */
	public Account getSourceAccount() {
		return sourceAccount;
	}

	public void setSourceAccount(Account sourceAccount) {
		this.sourceAccount = sourceAccount;
	}

	/**
	 * Null when the JSON has no targetAccount key.
	 */
	public Account getTargetAccount() {
		return targetAccount;
	}

	public void setTargetAccount(Account targetAccount) {
		this.targetAccount = targetAccount;
	}

	/**
	 * Null when the JSON has no targetPosition key.
	 */
	public Position getTargetPosition() {
		return targetPosition;
	}

	public void setTargetPosition(Position targetPosition) {
		this.targetPosition = targetPosition;
	}

	public float getQuantity() {
		return quantity;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public float getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(float spotRate) {
		this.spotRate = spotRate;
	}

	/**
	 * 0 when the JSON value is null.
	 */
	public float getStopPrice() {
		return stopPrice;
	}

	public void setStopPrice(float stopPrice) {
		this.stopPrice = stopPrice;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public Date getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

	public Date getValueDate() {
		return valueDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Null when the JSON value is null.
	 */
	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}

	/**
	 * 0 when the JSON value is null.
	 */
	public float getBilling() {
		return billing;
	}

	public void setBilling(float billing) {
		this.billing = billing;
	}

	public boolean isAmlBreached() {
		return amlBreached;
	}

	public void setAmlBreached(boolean amlBreached) {
		this.amlBreached = amlBreached;
	}

	public String getAmlReason() {
		return amlReason;
	}

	public void setAmlReason(String amlReason) {
		this.amlReason = amlReason;
	}

	/**
	 * Returns the stored array itself, so changes to its elements show in this operation; it is
	 * null unless the node constructor or the setter filled it.
	 */
	public Long[] getDocuments() {
		return documents;
	}

	public void setDocuments(Long[] documents) {
		this.documents = documents;
	}

	/**
	 * Both JSON constructors fill this from the amountMgmt key.
	 */
	public float getAmountManagement() {
		return amountManagement;
	}

	public void setAmountManagement(float amountManagement) {
		this.amountManagement = amountManagement;
	}

	/**
	 * Null when the JSON has no operationTypeCode key.
	 */
	public String getOperationTypeCode() {
		return operationTypeCode;
	}

	public void setOperationTypeCode(String operationTypeCode) {
		this.operationTypeCode = operationTypeCode;
	}
}
