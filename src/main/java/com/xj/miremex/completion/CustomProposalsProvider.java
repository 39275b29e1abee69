/*
 * Loads custom completion proposals from an XML resource once, groups them by relevance, and
 * serves them filtered by model element class, property name and typed prefix. The constructor
 * parses the resource through loadProposals and parseProposal into ProposalDescription objects and
 * files each one under its relevance in proposalsByRelevance. Callers ask getRelevances for the
 * keys and then getProposals for each relevance. When called for CustomExpression, getRelevances
 * may first move one relevance group into another, so the map is changed by reads and the change
 * persists for the shared instance.
 */
package com.xj.miremex.completion;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CustomProposalsProvider {

	private static final ImageManager		imageManager			= ImageManager.getInstance(MireMexUIPlugin
																			.getDefault().getBundle());

	private static final Image				methodImage				= imageManager.findImage("methpub",
																			ImageManager.ImageType.OBJECT).createImage();

	private static final boolean			enabled					= true;

	private static final String				defaultLanguage			= "en";

	private static final String				proposalElementName		= "Proposal";

	private static final String				elementsTag				= "Elements";
	private static final String				elementNameTag			= "ElementName";
	private static final String				propertiesTag			= "Properties";

	private static final String				replacementStringTag	= "ReplacementString";
	private static final String				displayStringTag		= "DisplayString";
	private static final String				relevanceTag			= "Relevance";
	private static final String				additionalInfoTag		= "AdditionalInfo";

	/**
	 * Lazily created shared instance. getInstance creates it under a class lock and rechecks for
	 * null inside the lock, so two threads that both saw null create only one.
	 */
	private static CustomProposalsProvider	instance				= null;

	/**
	 * Maps each relevance to the proposals of that relevance, in resource order. It is filled by
	 * the constructor and rearranged by moveProposalsToRelevance.
	 */
	private HashMap<Integer, List<ProposalDescription>> proposalsByRelevance = new HashMap<Integer, List<ProposalDescription>>();

	public static CustomProposalsProvider getInstance() {
		if (instance == null) {
			synchronized (CustomProposalsProvider.class) {
				if (instance == null) {
					instance = new CustomProposalsProvider();
				}
			}
		}
		return instance;
	}

	public CustomProposalsProvider() {
		// Reads proposals.xml next to MireMexUIPlugin. Any exception during loading is logged and
		// leaves the provider with no proposals.
		InputStream proposalsStream = MireMexUIPlugin.class.getResourceAsStream("proposals.xml");
		try {
			// loadProposals builds the whole list before anything is grouped, so a
			// RuntimeException from any one malformed proposal reaches the catch below and leaves
			// the map empty.
			final List<ProposalDescription> definitions = loadProposals(proposalsStream);
			for (final ProposalDescription proposalDescription : Collections.unmodifiableList(definitions)) {
				List<ProposalDescription> descriptionsByRelevance = proposalsByRelevance.get(proposalDescription
						.getRelevance());
				if (descriptionsByRelevance == null) {
					descriptionsByRelevance = new ArrayList<ProposalDescription>();
					proposalsByRelevance.put(proposalDescription.getRelevance(), descriptionsByRelevance);
				}
				descriptionsByRelevance.add(proposalDescription);
			}
		} catch (Exception e1) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
		} finally {
			try {proposalsStream.close(); } catch (IOException ioE) {ErrorHandlingUtils.log(
					MireMexUIPlugin.getDefault(), ioE);}
		}
	}

	/**
	 * Parses the stream without validation and returns one description per Proposal child of the
	 * root, in document order. A document that cannot be parsed is logged and yields an empty
	 * list.
	 */
	private List<ProposalDescription> loadProposals(InputStream stream) {
		final SAXBuilder builder = new SAXBuilder();
		builder.setFactory(new PatchedJDOMFactory());
		builder.setValidation(false);
		builder.setIgnoringElementContentWhitespace(true);

		Document document;
		try {
			document = builder.build(stream);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error loading proposals", e);
			return Collections.emptyList();
		}

		final List proposalElements = document.getRootElement().getChildren(proposalElementName);

		final List<ProposalDescription> definitions = new ArrayList<ProposalDescription>(proposalElements.size());

		for (final Iterator i = proposalElements.iterator(); i.hasNext();) {
			final Element proposalElement = (Element) i.next();

			final ProposalDescription definition = parseProposal(proposalElement);

			definitions.add(definition);
		}

		return definitions;
	}

	/**
	 * Builds one description from a Proposal element. Each child of the required Elements child
	 * maps a class, loaded by its ElementName, to the texts of its Properties children. When
	 * Properties is absent or empty the list stays null, which getProposals takes as allowing
	 * every property. ReplacementString, DisplayString and Relevance are required, and Relevance
	 * must parse as an int, else a RuntimeException propagates.
	 */
	@SuppressWarnings("unchecked")
	private ProposalDescription parseProposal(Element proposalElement) {

		final HashMap<Class<? extends AbstractModelElement>, List<String>> adaptabilityMap = new HashMap<Class<? extends AbstractModelElement>, List<String>>();
		List<Element> elementList = proposalElement.getChild(elementsTag).getChildren();
		
		for (final Iterator i = elementList.iterator(); i.hasNext();) {
			final Element elementElement = (Element) i.next();

			Class<? extends AbstractModelElement> elementClass = null;
			List<String> elementAllowedProperties = null;

			String elementNameString = elementElement.getChildText(elementNameTag);
			if (elementNameString == null) {
				throw new RuntimeException("Element name is absent");
			}
			
			// A class that cannot be loaded is only logged, so its entry is stored under a null
			// key and matches no non-null class in getProposals.
			try {
				elementClass = (Class<? extends AbstractModelElement>) Class.forName(elementNameString);
			} catch (ClassNotFoundException e1) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			} catch (Exception e2) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
			}
			
			Element propertiesElement = elementElement.getChild(propertiesTag);
			if (propertiesElement != null) {
				for (Object obj : propertiesElement.getChildren()) {
					Element propertyElement = (Element) obj;
					if (elementAllowedProperties == null) {
						elementAllowedProperties = new ArrayList<String>();
					}
					elementAllowedProperties.add(propertyElement.getText());
				}
			}
			adaptabilityMap.put(elementClass, elementAllowedProperties);
		}

		String replacementString = null;
		String displayString = null;
		String additionalInfo = null;
		int relevance = 1;

		replacementString = proposalElement.getChildText(replacementStringTag);
		if (replacementString == null) {
			throw new RuntimeException("Replacement string is absent");
		}
		displayString = proposalElement.getChildText(displayStringTag);
		if (displayString == null) {
			throw new RuntimeException("Display string is absent");
		}

		String relevanceString = proposalElement.getChildText(relevanceTag);
		if (relevanceString == null) {
			throw new RuntimeException("Relevance is absent");
		}
		relevance = Integer.parseInt(relevanceString);

		// Picks the first AdditionalInfo child whose tag name is a prefix of the language: for en
		// that is en or e, but not en_US. With no match the info stays null.
		String lang = defaultLanguage;

		Element additionalInfoElement = proposalElement.getChild(additionalInfoTag);
		if (additionalInfoElement != null) {
			for (Object obj : additionalInfoElement.getChildren()) {
				Element e = (Element) obj;
				String tagName = e.getName();
				if (lang != null && lang.startsWith(tagName)) {
					additionalInfo = e.getText();
					break;
				}
			}
		}

		return new ProposalDescription(adaptabilityMap, replacementString, displayString, additionalInfo, relevance);
	}

	/**
	 * Builds the proposals of the given relevance that apply to the given element
	 * class and property and whose replacement string starts with the entered
	 * prefix.
	 */
	public List<MireMexCompletionProposal> getProposals(int offset, Class<? extends AbstractModelElement> clazz,
			String propertyName, int relevance, String enteredPrefix) {
		// A description of this relevance passes only if its map has the exact class as a key
		// (subclasses do not match). The property must also be listed or the list null, and its
		// replacement string must start with the prefix.
		List<ProposalDescription> proposalOfThisRelevance = proposalsByRelevance
				.get(relevance);
		List<MireMexCompletionProposal> proposals = new ArrayList<MireMexCompletionProposal>();
		if (proposalOfThisRelevance != null) {
			for (ProposalDescription proposalDescription : proposalOfThisRelevance) {
				HashMap<Class<? extends AbstractModelElement>, List<String>> adaptabilityMap = proposalDescription.getAdaptabilityMap();
				boolean checkOk;
				if (adaptabilityMap.keySet().contains(clazz)) {
					checkOk = true;
					List<String> propertyList = adaptabilityMap.get(clazz);
					if ((propertyList == null) || propertyList.contains(propertyName)) {
						String displayedString = proposalDescription.getReplacementString();
						if (checkOk && displayedString.startsWith(enteredPrefix)) {
							int replacementStringLength = displayedString.length();
							int enteredPrefixLength = enteredPrefix.length();
							int indexOfPrefix = displayedString.indexOf(enteredPrefix);
							try {
								// Only the untyped rest is inserted at offset, replacing nothing,
								// with the cursor one character before its end. For getName() and
								// prefix get, the proposal inserts Name(), length 6, and puts the
								// cursor at 5, before the closing parenthesis. An empty rest puts
								// the cursor at 0.
								String replacementString = displayedString.substring(indexOfPrefix + enteredPrefixLength, replacementStringLength);
								MireMexCompletionProposal proposal = new MireMexCompletionProposal(replacementString, offset, 0, replacementString.length() > 0 ? replacementString.length() - 1 : 0, methodImage, proposalDescription.getDisplayString(), null, proposalDescription.getAdditionalInfo(), proposalDescription.getRelevance());
								proposals.add(proposal);
							}
							catch (IndexOutOfBoundsException e) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Custom completion proposals handling error", e);
							}
						}
					}
				}
			}
		}
		
		return proposals;
	}

	/**
	 * Returns the relevances for which proposals are known.
	 */
	public Set<Integer> getRelevances(Class<? extends AbstractModelElement> clazz) {
		// специальный хак для обеспечения заранее заданной сортировки для выражений
		moveProposalsToRelevance(clazz);
		// Returns the map's live key view, so it reflects the move above and any later change to
		// proposalsByRelevance.
		return proposalsByRelevance.keySet();
	}

	/**
	 * For CustomExpression only, appends every proposal of the first relevance to the list of the
	 * second, creating that list if absent, and removes the first key. The descriptions keep their
	 * own relevance value, which getProposals passes to each proposal it builds. Because the key
	 * is gone afterwards, later calls do nothing, and calls for other classes also see the moved
	 * group.
	 */
	@SuppressWarnings("unchecked")
	private void moveProposalsToRelevance(Class<? extends AbstractModelElement> clazz) {
		int fromRelevance = -52;
		int toRelevance = -22;
		List<ProposalDescription> fromProposalList = proposalsByRelevance.get(fromRelevance);
		if (fromProposalList != null) {
			if (clazz == CustomExpression.class) {
				List<ProposalDescription> toProposalList = proposalsByRelevance.get(toRelevance);
				if (toProposalList == null) {
					toProposalList = new ArrayList<ProposalDescription>();
				}
				toProposalList.addAll(fromProposalList);
				proposalsByRelevance.put(toRelevance, toProposalList);
				proposalsByRelevance.remove(fromRelevance);
			}
		}
	}
}
