/*
 * Gives implementers a uuid2 string that can be delegated to UuidProperty from
 * Factory.createUuidProperty. Each delegate makes one random UUID when it is constructed and
 * returns that same string on every read, so every separately created delegate has its own id.
 */
package data.source

import java.util.UUID
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

interface Identifiable{
    val uuid2:String


    companion object Factory {
         fun createUuidProperty():ReadOnlyProperty<Identifiable,String>{
            return  UuidProperty()
        }
    }

    class UuidProperty():ReadOnlyProperty<Identifiable,String>{

        private val uuid = UUID.randomUUID().toString()

        override fun getValue(thisRef: Identifiable, property: KProperty<*>): String {
            return uuid
        }

    }
}
