package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.TableFunctionValue;
import com.xj.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.xj.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Specification of a parameter value to expect
 * in the UI
 *
 */
public class ValueSpec implements Cloneable {
	private String name;
	private String label;
	private String hint;
	private NamedStringList pattern;
	private ParameterType type;
	private List<MutablePair<String, String>> entries;
	private CustomDistribution distribution;
	/**
	 * order is not set from the builder and starts at 0 until setOrder is called.
	 */
	private int order = 0;

	private ValueSpec(ValueSpecBuilder builder) {
		this.name = builder.name;
		this.label = builder.label;
		this.type = builder.type;
		this.hint = builder.hint;
		// The builder's list and distribution are taken by reference, so later changes through the
		// builder show in the spec.
		this.entries = builder.entries;
		this.pattern = builder.pattern;
		this.distribution = builder.distribution;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public List<MutablePair<String, String>> getEntries() {
		return entries;
	}

	public void setEntries(List<MutablePair<String, String>> entries) {
		this.entries = entries;
	}

	public CustomDistribution getDistribution() {
		return distribution;
	}

	public void setDistribution(CustomDistribution distribution) {
		this.distribution = distribution;
	}

	public ParameterType getType() {
		return type;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public NamedStringList getPattern() {
		return pattern;
	}

	public void setPattern(NamedStringList pattern) {
		this.pattern = pattern;
	}

	@Override
	public ValueSpec clone() {
		ValueSpec spec = null;
		try {
			spec = (ValueSpec) super.clone();
			List<MutablePair<String, String>> l = new ArrayList<MutablePair<String,String>>();
			// Throws NullPointerException if entries was set to null through setEntries.
			for (MutablePair<String, String> e : entries) {
				l.add(new MutablePair<String, String>(e.getFirst(), e.getSecond()));
			}
			NamedStringList p = pattern == null ? null : pattern.clone();
			CustomDistribution d = distribution == null ? null : distribution.clone();
			spec.setEntries(l);
			spec.setPattern(p);
			spec.setDistribution(d);
			return spec;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Reached only if super.clone fails, which cannot happen while the class implements
		// Cloneable.
		return null;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Parameter value spec builder
	 *
	 */
	public static class ValueSpecBuilder {
		private String name;
		/**
		 * Defaults are non-null, and the with* setters that check for null keep them so; pattern
		 * may stay null.
		 */
		private String label = "";
		private String hint = "";
		private NamedStringList pattern;
		private ParameterType type = ParameterType.NONE;
		private List<MutablePair<String, String>> entries = new ArrayList<MutablePair<String,String>>();
		/**
		 * Every builder gets its own fresh distribution, so withValues works without
		 * withDistribution.
		 */
		private CustomDistribution distribution = new CustomDistribution();
		
		/**
		 * Default ctor
		 * @param name Parameter name
		 */
		public ValueSpecBuilder(String name) {
			this.name = name;
		}
		
		/**
		 * Sets label to display in the UI
		 * @param label Label
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withLabel(String label) {
			if (label != null) {
				this.label = label;
			}
			return this;
		}
		
		/**
		 * Sets type of value to expect
		 * @param type Parameter type
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withType(ParameterType type) {
			if (type != null) {
				this.type = type;
			}
			return this;
		}
		
		/**
		 * Sets description to display in UI
		 * @param hint Description
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withHint(String hint) {
			if (hint != null) {
				this.hint = hint;
			}
			return this;
		}
		
		/**
		 * Sets possible parameter values
		 * @param entries Possible parameter values
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withEntries(List<MutablePair<String, String>> entries) {
			if (entries != null) {
				this.entries = entries;
			}
			return this;
		}		
		
		/**
		 * Sets parameter pattern to lookup
		 * @param pattern Parameter pattern
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withPattern(NamedStringList pattern) {
			this.pattern = pattern;
			return this;
		}
		
		/**
		 * Sets custom distribution to build
		 * @param distribution Custom distributions
		 * @return ValueSpecBuilder instance
		 */
		public ValueSpecBuilder withDistribution(CustomDistribution distribution) {
			// Unlike the other setters, null is accepted here; a later withValues then throws.
			this.distribution = distribution;
			return this;
		}
		
		/**
		 * Sets custom distribution values to build
		 * @param values Values to display on the distribution
		 * @return ValueSpecBuilder instance
		 */		
		public ValueSpecBuilder withValues(List<TableFunctionValue> values) {
			// Changes whichever distribution is current, so calling this before withDistribution
			// has no effect on the one passed later.
			this.distribution.setValues(values);
			return this;
		}	
		
		public ValueSpec build() {
			return new ValueSpec(this);
		}
	}
}
