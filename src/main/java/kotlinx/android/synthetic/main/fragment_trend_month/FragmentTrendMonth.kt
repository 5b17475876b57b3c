// The views of layout fragment_trend_month.xml as the Kotlin Android Extensions plugin gave them to the fragment that imports
// this package: plain findViewById extension properties.
package kotlinx.android.synthetic.main.fragment_trend_month

import android.view.View
import androidx.fragment.app.Fragment
import com.velrivik.tsmart.device.R

/**
 * Each getter goes through requireView(), so it throws IllegalStateException when read before
 * onCreateView has returned a view or after onDestroyView, even if the id exists in the layout.
 */
val Fragment.layout_weight: View get() = requireView().findViewById(R.id.layout_weight)
/**
 * All thirteen properties are typed plain View, so any view class in the layout passes, and
 * callers that need a specific type must cast it themselves.
 */
val Fragment.layout_bmi: View get() = requireView().findViewById(R.id.layout_bmi)
val Fragment.layout_protein: View get() = requireView().findViewById(R.id.layout_protein)
val Fragment.layout_body_fat: View get() = requireView().findViewById(R.id.layout_body_fat)
val Fragment.layout_skeletal_muscle: View get() = requireView().findViewById(R.id.layout_skeletal_muscle)
val Fragment.layout_visceral_fat: View get() = requireView().findViewById(R.id.layout_visceral_fat)
val Fragment.layout_body_water: View get() = requireView().findViewById(R.id.layout_body_water)
val Fragment.layout_muscle_mass: View get() = requireView().findViewById(R.id.layout_muscle_mass)
val Fragment.layout_bond_mass: View get() = requireView().findViewById(R.id.layout_bond_mass)
val Fragment.layout_bmr: View get() = requireView().findViewById(R.id.layout_bmr)
val Fragment.layout_age: View get() = requireView().findViewById(R.id.layout_age)
val Fragment.layout_subcutaneous_fat: View get() = requireView().findViewById(R.id.layout_subcutaneous_fat)
val Fragment.layout_fat_free_body_weight: View get() = requireView().findViewById(R.id.layout_fat_free_body_weight)
