package com.hp.hpl.sparta.xpath;

/**
 * <code>AttrTest</code> tests to if an <code>Attr</code> has a particular name and is thus
 * XPath-selected.
 */
public class AttrTest extends NodeTest {
	/**
	 * Constructs a <code>AttrTest</code> with the given attribute name.
	 * 
	 * @param attrName
	 *            attribute name.
	 */
	AttrTest(String attrName) {
		attrName_ = attrName;
	}

	/**
	 * Accepts <code>Visitor</code>.
	 * 
	 * @param visitor
	 *            Visitor.
	 */
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Gets attribute name.
	 * 
	 * @return attribute name.
	 */
	public String getAttrName() {
		return attrName_;
	}

	/**
	 * Returns <code>true</code>.
	 * 
	 * @return <code>true</code>.
	 */
	public boolean isStringValue() {
		return true;
	}

	/**
	 * Returns <code>"@" + getAttrName()</code>.
	 * 
	 * @return <code>"@" + getAttrName()</code>.
	 */
	public String toString() {
		return "@" + attrName_;
	}

	private final String attrName_;
}
