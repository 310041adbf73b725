// Stand-in for the Alibaba network SDK "anet" (the registry has it only inside an older Umeng push package, without these classes): a statistic to commit.
package anet.channel.statist;

public class StatObject {
}
