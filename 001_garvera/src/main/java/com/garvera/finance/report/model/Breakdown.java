/*
 * Represents one named slice of a portfolio with its value and a fractional weight, built from
 * JSON or generated at random, ordered from largest weight to smallest.
 */
package com.garvera.finance.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Random;

public class Breakdown implements Comparable<Breakdown>{
	public String name;
	public float value;
	public float weight;
	
	public Breakdown() {
		super();
	}
	
	public Breakdown(JsonNode node) {
		this.name = node.get("key").asText();
		this.value = new Float(node.get("assets_pf").asDouble());
		// The JSON weight is a percentage; 25 becomes 0.25.
		this.weight = new Float(node.get("weight").asDouble()/100);
	}
	
	@Override
	public int compareTo(Breakdown bd) {
		// Weights 0.5 and 0.25 give (0.25-0.5)*10000 = -2500, so the larger weight sorts first;
		// the truncation makes differences under 0.0001 compare as equal.
		return new Float((bd.weight - this.weight)*10000).intValue();
	}
	
	public static Breakdown[] getSample(int length) {
		ArrayList<Breakdown> breakdowns = new ArrayList<Breakdown>();
		Random random = new Random();
		float total = 0;
		
		for(int index = 0; index < length; index++) {
			Breakdown bd = new Breakdown();
			bd.name = "VALUE "+index;
			bd.value = random.nextFloat() * 1000000;
			breakdowns.add(bd);
			total += bd.value;
		}
		
		for(Breakdown bd : breakdowns) {
			// Each weight is a share of the random total, so all weights add up to about 1.
			bd.weight = bd.value / total;
		}
		
		return breakdowns.toArray(new Breakdown[0]);
	}
	
	public static Breakdown[] fromJsonNode(JsonNode node) {
		ArrayList<Breakdown> bd = new ArrayList<Breakdown>();
		if (node != null) {
			for(JsonNode element : node) {
				bd.add(new Breakdown(element));
			}
		}
		return bd.toArray(new Breakdown[0]);
	}
}
