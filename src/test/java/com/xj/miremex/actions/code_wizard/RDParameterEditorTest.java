package com.xj.miremex.actions.code_wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miremex.ui.StatusProvider;
import com.miremex.ui.ValidationMessages;
import com.miremex.ui.ValidationSupport;
import com.xj.miremex.engine.Agent;
import com.xj.miremex.engine.Engine;
import com.xj.miremex.engine.Utilities;
import com.xj.miremex.engine.internal.annotation.code_wizard.DoubleRandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionParameterDescriptor;
import com.xj.miremex.engine.internal.annotation.code_wizard.RandomDistributionType;
import com.xj.miremex.engine.internal.annotation.code_wizard.ValidatorEnum;
import com.xj.miremex.osgi.InEquinox;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The editors of a distribution's parameters in the code wizard, on the engine's plain stand-in:
 * the values entered make the call that the wizard writes, and a value out of the parameter's
 * range is refused.
 */
@RunWith(InEquinox.class)
public class RDParameterEditorTest {

    private final Shell shell = new Shell(Display.getDefault());
    private final Map<Text, StatusProvider> providers = new HashMap<Text, StatusProvider>();
    private final ValidationSupport support = new ValidationSupport(true) {
        @Override
        public Text createText(Composite parent, int style, String text, StatusProvider provider) {
            Text field = super.createText(parent, style, text, provider);
            providers.put(field, provider);
            return field;
        }
    };

    @After
    public void tearDown() {
        shell.dispose();
    }

    /**
     * The distribution of the engine's function with the given parameters, its parameters
     * described and checked as {@link RandomDistributionEntitiesProvider} does, with the values
     * given.
     */
    private static RandomDistributionEntity distribution(String name, String[] parameters, double... values)
            throws Exception {
        Class<?>[] types = new Class<?>[parameters.length];
        Arrays.fill(types, double.class);
        Method method = Utilities.class.getDeclaredMethod(name, types);
        List<RandomDistributionParameterDescriptor<?>> descriptors = new ArrayList<RandomDistributionParameterDescriptor<?>>();
        for (int i = 0; i < parameters.length; i++) {
            DoubleRandomDistributionParameterDescriptor descriptor = new DoubleRandomDistributionParameterDescriptor(parameters[i], null);
            descriptor.setValue(values[i]);
            RandomDistributionEntitiesProvider.fillValidator(descriptor, method.getParameterAnnotations()[i]);
            descriptors.add(descriptor);
        }
        return new RandomDistributionEntity(new Agent(new Engine(), null, null), descriptors, name, "", method, false,
                null, RandomDistributionType.CONTINUOUS, false);
    }

    /**
     * The text fields of the editors of the distribution's parameters, in order.
     */
    private List<Text> edit(RandomDistributionEntity entity) {
        shell.setLayout(new FillLayout());
        List<Text> fields = new ArrayList<Text>();
        for (RandomDistributionParameterDescriptor<?> descriptor : entity.getParametersDescriptors()) {
            RDParameterEditor<?> editor = new RDParameterEditor<>(descriptor, entity);
            editor.createEditor(shell, support);
            fields.add(editor.getText());
        }
        shell.open();
        return fields;
    }

    @Test
    public void theValuesEnteredMakeTheCall() throws Exception {
        RandomDistributionEntity normal = distribution("normal", new String[] {"mean", "sigma"}, 0, 1);
        List<Text> fields = edit(normal);
        assertEquals("0.0", fields.get(0).getText());

        fields.get(0).setText("2");
        fields.get(1).setText("0.5");

        assertFalse(support.validate());
        assertEquals("normal(2.0, 0.5)", normal.getResultString());
    }

    @Test
    public void valuesOutOfRangeOrNoNumbersAreRefused() throws Exception {
        RandomDistributionEntity normal = distribution("normal", new String[] {"mean", "sigma"}, 0, 1);
        RandomDistributionEntity uniform = distribution("uniform", new String[] {"min", "max"}, 0, 1);
        Text sigma = edit(normal).get(1);
        Text max = edit(uniform).get(1);

        // The check of the parameter refuses it; the value is taken all the same.
        sigma.setText("-1");
        assertTrue(support.validate());
        IStatus status = providers.get(sigma).getStatus();
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals(ValidatorEnum.NON_NEGATIVE.getValidator().validate(normal, -1.0).getMessage(), status.getMessage());
        assertEquals(-1.0, normal.getParametersDescriptors().get(1).getValue());

        // No number: refused, and the value before it stays.
        sigma.setText("wide");
        assertTrue(support.validate());
        assertEquals(ValidationMessages.invalidNumberFormat, providers.get(sigma).getStatus().getMessage());
        assertEquals(-1.0, normal.getParametersDescriptors().get(1).getValue());
        sigma.setText("2");
        assertFalse(support.validate());

        // Values that each pass their own check but that the distribution refuses together: the
        // field being edited tries a draw and shows the engine's refusal.
        max.forceFocus();
        max.setText("-3");
        assertTrue(support.validate());
        status = providers.get(max).getStatus();
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("min is greater than max", status.getMessage());
        max.setText("3");
        assertFalse(support.validate());
        assertEquals("uniform(0.0, 3.0)", uniform.getResultString());
    }
}
