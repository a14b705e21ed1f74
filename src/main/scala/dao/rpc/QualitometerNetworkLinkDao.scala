/*
 * An injectable Producer with no methods of its own; callers use its sendRPC.
 */
package dao.rpc

import javax.inject.Inject

import fr.aquasys.rabbitmq.api.Producer

class QualitometerNetworkLinkDao @Inject()() extends Producer
