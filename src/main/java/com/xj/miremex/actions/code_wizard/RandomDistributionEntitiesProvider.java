/*
 * Builds the list of random-distribution entities offered by the code wizard by reading the
 * utility class in two ways. The JDT type supplies annotations, parameter names, the return
 * signature and Javadoc, while Java reflection supplies the callable Method and the runtime
 * parameter annotations that carry validators. The static initializer resolves the JDT types once,
 * from the first model's Java project. getEntities then walks their methods and keeps those marked
 * with MiremexStandardAPI. It turns each parameter into a double or integer descriptor and passes
 * every descriptor to fillValidator before building the entity.
 */
package com.xj.miremex.actions.code_wizard;

import com.xj.miremex.engine.Agent;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.engine.Utilities;
import com.xj.miremex.engine.internal.annotation.code_wizard.MiremexStandardAPI;
import com.xj.miremex.engine.internal.annotation.code_wizard.DoubleRandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.IFieldValidator;
import com.xj.miremex.engine.internal.annotation.code_wizard.IntegerRandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.Parameter;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionType;
import com.xj.miremex.engine.internal.annotation.code_wizard.SelectedByDefault;
import com.xj.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Extracts {@link RandomDistributionEntity} from Java source code. It uses
 * Java annotations and Javadoc text to fill entity descriptors
 *
 */
public class RandomDistributionEntitiesProvider {

	//list of classes that contain functions to extract
	private static Class<?>[] utilityClasses = { Utilities.class };
	/**
	 * Matches utilityClasses by index. It stays null when the workspace had no models at class
	 * initialization, and an entry stays null when its type lookup failed or found no type.
	 */
	private static IType[] utilityTypes;

	static {
		// Runs only once, when the class is first used, so models added to the workspace later do
		// not change which project is searched.
		Collection<Model> models = MiremexWorkspace.getWorkspace().getModels();
		if (!models.isEmpty()) {
			utilityTypes = new IType[utilityClasses.length];
			// the first model's project is used
			IJavaProject javaProject = models.iterator().next().getJavaProject();

			for (int i = 0; i < utilityClasses.length; i++) {
				try {
					utilityTypes[i] = javaProject.findType(utilityClasses[i]
							.getCanonicalName());
				} catch (JavaModelException e) {
					// A lookup failure is only printed; the slot keeps null and getEntities skips
					// it.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns entities ready for use. To get the list of entities project
	 * Utilities.class is analyzed, provided that it is present.
	 * 
	 * @return <code>List<RandomDistributionEntity></code> entities
	 */
	public static List<RandomDistributionEntity> getEntities() {
		List<RandomDistributionEntity> entities = new ArrayList<RandomDistributionEntity>();

		try {
			// No models existed at class initialization, so there is nothing to scan and the empty
			// list is returned.
			if (utilityTypes == null) {
				return entities;
			}
			// One agent with a fresh engine is shared by every entity built in this call.
			Agent DUMMY_AGENT = new Agent(new Engine(), null, null);
			for (int i = 0; i < utilityTypes.length; i++) {
				if (utilityTypes[i] == null) {
					continue;
				}
				IMethod[] methods = (utilityTypes[i]).getMethods();
				for (IMethod method : methods) {
					//extract MiremexStandardAPI annotation information
					// and select only those functions that have this annotation
					boolean isRandomDistribution = false, truncated = false;
					String readableName = null;
					// Only methods with an MiremexStandardAPI annotation become entities, and
					// only the first such annotation is read.
					for (IAnnotation a : method.getAnnotations()) {
						if (a.getElementName().equals(
								MiremexStandardAPI.class.getName())) {
							isRandomDistribution = true;
							// Members left out of the annotation keep the defaults set above:
							// truncated false and readableName null.
							for (IMemberValuePair pair : a.getMemberValuePairs()) {
								if (pair.getMemberName().equals("truncated")) {
									truncated = (Boolean) pair.getValue();
								}
								if (pair.getMemberName().equals("readableName")) {
									readableName = (String) pair.getValue();
								}
							}
							break;
						}
					}
					if (!isRandomDistribution) {
						continue;//even though method is in a class that contains utility functions,
								//	it is not a function we need
					}
					// SelectedByDefault is detected by its presence alone; its members are not
					// read.
					boolean isDefault = false;
					for (IAnnotation a : method.getAnnotations()) {
						if (SelectedByDefault.class.getName().equals(a.getElementName())) {
							isDefault = true;
							break;
						}
					}
					// get information about function's name and return type from IMethod
					String name = method.getElementName();
					String returnSignature = method.getReturnType();
					// Uses JVM type signatures: "Z" (boolean) maps to BOOLEAN, "I" (int) maps to
					// DISCRETE, and every other return type maps to CONTINUOUS, for example "D"
					// for double.
					RandomDistributionType returnType = (returnSignature.equals("Z") ? RandomDistributionType.BOOLEAN
								: returnSignature.equals("I") ? RandomDistributionType.DISCRETE
															  : RandomDistributionType.CONTINUOUS);

					//get information about function's parameters from IMethod
					ILocalVariable[] localVariables = method.getParameters();
					String[] methodArgumentNames = method.getParameterNames();
					List<RandomDistributionParameterDescriptor<?>> argumentDescriptors = new ArrayList<RandomDistributionParameterDescriptor<?>>(
							localVariables.length);
					// Filled alongside the descriptors so that the reflective lookup below can
					// find the same overload by its parameter types.
					Class<?>[] entityArgumentClasses = new Class[localVariables.length];
					for (int j = 0; j < localVariables.length; j++) {
						ILocalVariable localVariable = localVariables[j];

						String defaultValue = null;
						
						//extract Parameter annotation
						for (IAnnotation annotation : localVariable
								.getAnnotations()) {
							// Only the first Parameter annotation is read, and only its
							// defaultValue member; validators come later from the reflective
							// annotations.
							if (annotation.getElementName().equals(
									Parameter.class.getName())) {
								for (IMemberValuePair pair : annotation
										.getMemberValuePairs()) {
									if (pair.getMemberName().equals(
											"defaultValue")) {
										defaultValue = (String) pair.getValue();
									}
								}
								break;
							}
						}

						// Only a "D" (double) signature becomes a double descriptor, and every
						// other parameter type is treated as int. The reflective lookup below
						// therefore only finds methods whose parameters are all double or int.
						if (localVariable.getTypeSignature().equals("D")) {
							DoubleRandomDistributionParameterDescriptor doubleDescriptor = new DoubleRandomDistributionParameterDescriptor(
									methodArgumentNames[j],
									localVariable.getAttachedJavadoc(null));
							// The default is stored as text in the annotation and parsed by the
							// descriptor's own valueOf.
							if (defaultValue != null) {
								// get default value
								doubleDescriptor
										.setValue(doubleDescriptor
												.valueOf(defaultValue));
							}
							argumentDescriptors.add(doubleDescriptor);
							
							entityArgumentClasses[j] = double.class;
						} else {
							IntegerRandomDistributionParameterDescriptor integerDescriptor = new IntegerRandomDistributionParameterDescriptor(
									methodArgumentNames[j],
									localVariable.getAttachedJavadoc(null));
							if (defaultValue != null) {
								// get default value
								integerDescriptor
										.setValue(integerDescriptor
												.valueOf(defaultValue));
							}
							argumentDescriptors.add(integerDescriptor);
							
							entityArgumentClasses[j] = int.class;
						}
					}
					// A missing overload throws NoSuchMethodException, which ends the whole scan;
					// entities already added are still returned.
					Method reflectMethod = utilityClasses[i].getDeclaredMethod(
							name, entityArgumentClasses);
					Annotation[][] annotations = reflectMethod
							.getParameterAnnotations();
					// getParameterAnnotations has one row per parameter, in declaration order, so
					// row j belongs to descriptor j.
					for (int j = 0; j < annotations.length; j++) {
						fillValidator(argumentDescriptors.get(j),
								annotations[j]);
					}

					// extract enclosing class's method's Javadoc
					String javaDoc = method.getAttachedJavadoc(null);
					String docString = "";
					if (javaDoc == null) {
						docString = "";
					} else {
						// Group 1 takes the text between the first two <DD> tags, and group 2
						// takes the text between a later <DL> and the bold Returns heading. The
						// match ignores case and spans lines, and if nothing matches, docString
						// stays empty.
						Pattern p = Pattern.compile(
								"<DD>(.*?)<DD>.*<DL>(.*?)<DT><B>Returns",
								Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(javaDoc);
						if (m.find()) {
							docString += m.group(1);
							docString += m.group(2);
						}
						// Links are reduced to their text; for example <A HREF="x">foo</A> becomes
						// foo.
						docString = docString.replaceAll("<A.*?>(.*?)</A>",
								"$1");
					}
					RandomDistributionEntity entity = new RandomDistributionEntity(
							DUMMY_AGENT, argumentDescriptors, name, docString,
							reflectMethod, truncated, readableName, returnType, isDefault);
					entities.add(entity);
				}
			}
		} catch (JavaModelException e) {
			// Each failure is only printed, and the method falls through to return whatever was
			// collected before it.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Fills validator using annotation.
	 * 
	 * @param argumentDescriptor
	 *            argument decriptor
	 * @param annotations
	 *            annotation array, which can store {@link Parameter}
	 */
	protected static <T> void fillValidator(
			RandomDistributionParameterDescriptor<T> argumentDescriptor,
			Annotation[] annotations) {
		// Stays null when the parameter has no Parameter annotation, and null is then passed to
		// setValidators.
		IFieldValidator[] validators = null;
		for (int i = 0; i < annotations.length; i++) {
			if (annotations[i].annotationType().equals(Parameter.class)) {
				ValidatorEnum[] valEnumArray = ((Parameter) annotations[i])
						.validator();
				validators = new IFieldValidator[valEnumArray.length];
				for (int j = 0; j < validators.length; j++) {
					// Each enum constant supplies its validator in the order the annotation lists
					// them, so an empty validator list yields an empty, non-null array.
					validators[j] = valEnumArray[j].getValidator();
				}
			}
		}
		argumentDescriptor.setValidators(validators);
	}
}
